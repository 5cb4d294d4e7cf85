/*
 * Plain pair of a Type and its value, both final; the value may be null, as for the picker entry
 * ColorAdapter builds.
 */
package colors;

/**
 * One entry of a colour or overlay list: a colour (hex), the free colour picker, a drawable (its
 * resource name) or "transparent".
 */
public class ColorItem {

    public enum Type {COLOR, COLOR_PICKER, DRAWABLE, DRAWABLE_TRANSPARENT}

    public final Type type;
    public final String value;

    public ColorItem(Type type, String value) {
        this.type = type;
        this.value = value;
    }
}
