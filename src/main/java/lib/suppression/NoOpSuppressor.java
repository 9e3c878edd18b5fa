package lib.suppression;

/**
 * Suppressor that ignores the suppressed {@link Throwable}
 */
final class NoOpSuppressor extends Suppressor {
	/**
	 * Both arguments are discarded unchecked, including self suppression.
	 */
	@Override
	public final void addSuppressed(Throwable thrown, Throwable suppressed) {
		// suppressed exception is ignored!
	}
}
