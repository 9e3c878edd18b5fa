package lib.suppression;

/**
 * Suppressor that {@link Suppressor#addSuppressed(Throwable, Throwable) ignores}
 * suppressed {@link Throwable}s
 */
final class SilentSuppressor extends Suppressor {
    /**
     * Behaves like NoOpSuppressor: nothing is recorded and nothing is checked.
     */
    @Override
    public final void addSuppressed(Throwable thrown, Throwable suppressed) {
        // suppressed exceptions are ignored
    }
}
