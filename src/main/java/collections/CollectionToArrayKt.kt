/*
 * Copies a collection into a new or caller-supplied array without trusting size(), so a collection
 * whose size changes during iteration is still copied in full. The array is filled from the
 * iterator, grown by about half whenever it fills while more elements remain, and trimmed to the
 * count actually read.
 */
package collections

private val EMPTY_ARRAY = arrayOfNulls<Any?>(0)

private const val MAX_ARRAY_SIZE = Int.MAX_VALUE - 2

fun Collection<*>.toArray(): Array<out Any?> {
    val size = size
    // Both a zero size and an iterator that is already exhausted give the shared empty array.
    if (size == 0) return EMPTY_ARRAY
    val iterator = iterator()
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var i = 0
    var result = arrayOfNulls<Any?>(size)
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // some collections grow in size while iterating
            var newSize = (i * 3 + 1) ushr 1
            // For i = 4 the growth is (4 * 3 + 1) ushr 1 = 6; when i * 3 + 1 overflows, the result
            // is not above i, so the size is capped at MAX_ARRAY_SIZE.
            if (newSize <= i) {
                newSize = MAX_ARRAY_SIZE
                if (i >= MAX_ARRAY_SIZE) throw OutOfMemoryError()
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) return result.copyOf(i)
    }
}

/**
 * Fills array itself when size fits in it, otherwise a new array of the same component type.
 */
fun Collection<*>.toArray(array: Array<Any?>): Array<Any?> {
    val size = size
    if (size == 0) {
        // An empty collection writes null into slot 0 of a non-empty array.
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val iterator = iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    var i = 0
    var result: Array<Any?> = if (size <= array.size) {
        array
    } else {
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // some collections grow in size while iterating
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                newSize = MAX_ARRAY_SIZE
                if (i >= MAX_ARRAY_SIZE) throw OutOfMemoryError()
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // the given array had room: mark the end of the elements with null
            if (result === array) {
                array[i] = null
                return array
            }
            return result.copyOf(i)
        }
    }
}
