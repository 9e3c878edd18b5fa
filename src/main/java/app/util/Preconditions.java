/*
 * Guard checks that throw an unchecked exception carrying the caller's message when a condition is
 * false or a reference is null.
 */
package app.util;

/**
 * Argument and state checks of the tasks package.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Hands back the same reference, so the check can sit inline in an assignment or an argument.
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
