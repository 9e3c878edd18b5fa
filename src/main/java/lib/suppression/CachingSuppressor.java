package lib.suppression;

/**
 * {@link Suppressor} that stores suppressed {@link Throwable}s in a cache
 */
final class CachingSuppressor extends Suppressor {
	private final SuppressedExceptionCache cache;

	public CachingSuppressor() {
		cache = new SuppressedExceptionCache();
	}

	@Override
	public final void addSuppressed(Throwable thrown, Throwable suppressed) {
		// The check is by identity, so an equal but distinct throwable is still accepted.
		if (suppressed == thrown) {
			throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
		}
		// One list is kept per thrown throwable, so repeated calls append in call order.
		cache.suppressedList(thrown, true).add(suppressed);
	}
}
