package lib.suppression;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simple concurrent {@link Throwable} to {@link List} of {@code Throwable}
 * mapping cache that stores {@link ThrowableRef} objects.
 */
final class SuppressedExceptionCache {
	private final ConcurrentHashMap<ThrowableRef, List<Throwable>> suppressedLists;
	private final ReferenceQueue<Throwable> queue;

	public SuppressedExceptionCache() {
		suppressedLists = new ConcurrentHashMap<>(16, 0.75f, 10);
		queue = new ReferenceQueue<>();
	}

	public final List<Throwable> suppressedList(Throwable throwable, boolean autoCreate) {
		// Enqueued references belong to collected throwables; draining them first keeps dead
		// entries from piling up in the map.
		for (Reference<? extends Throwable> ref = queue.poll(); ref != null; ref = queue.poll()) {
			suppressedLists.remove(ref);
		}

		// A lookup-only key with no queue, so a plain hit never registers a reference for cleanup.
		ThrowableRef key = new ThrowableRef(throwable,/* unregistered */ null);

		List<Throwable> value = suppressedLists.get(key);
		// A lookup-only call (autoCreate false) gets null for a throwable with no entry.
		if (value != null || !autoCreate) {
			return value;
		}

		List<Throwable> newSuppressedList = new Vector<>(2);
		key = new ThrowableRef(throwable, queue);
		// putIfAbsent settles a race: if another thread inserted first, its list wins and the new
		// one is dropped.
		value = suppressedLists.putIfAbsent(key, newSuppressedList);
		if (value == null) {
			return newSuppressedList;
		}
		return value;
	}
}
