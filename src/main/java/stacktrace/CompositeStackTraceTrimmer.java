package stacktrace;

/**
 * Composite stack trace trimmer. Composes multiple trimming strategies together.
 */
public class CompositeStackTraceTrimmer implements StackTraceTrimmer {

    // Max stack trace depth.
    private final int maxDepth;

    // Stack trace trimmers to be used.
    private final StackTraceTrimmer[] trimmers;

    // Fall back stack trace truncator for out of bounds cases.
    private final StackTraceTruncator truncator;

    public CompositeStackTraceTrimmer(int maxDepth, StackTraceTrimmer... trimmers) {
        this.maxDepth = maxDepth;
        this.trimmers = trimmers;
        this.truncator = new StackTraceTruncator(maxDepth);
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] stackTraceElements) {
        // A trace already within maxDepth is returned as the same array, untouched.
        if (stackTraceElements.length <= maxDepth) {
            return stackTraceElements;
        }

        StackTraceElement[] trimmedSelements = stackTraceElements;

        for (StackTraceTrimmer trimmer : trimmers) {
            // Stops at the first trimmer whose output fits, and later trimmers are skipped.
            if (trimmedSelements.length <= maxDepth) {
                break;
            }
            trimmedSelements = trimmer.trim(stackTraceElements);
        }

        // When no trimmer got the trace within maxDepth, the truncator cuts it down as a last
        // resort.
        if (trimmedSelements.length > maxDepth) {
            trimmedSelements = truncator.truncate(trimmedSelements);
        }

        return trimmedSelements;
    }
}
