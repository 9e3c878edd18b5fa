package lib.suppression;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Weak key of {@link SuppressedExceptionCache}: equal to another reference to the same throwable,
 * so a lookup key finds the registered one.
 */
final class ThrowableRef extends WeakReference<Throwable> {
	private final int hashCode;

	ThrowableRef(Throwable referent, ReferenceQueue<Throwable> queue) {
		super(referent, queue);
		hashCode = System.identityHashCode(referent);
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof ThrowableRef)) {
			return false;
		}
		Throwable referent = get();
		return referent != null && referent == ((ThrowableRef) other).get();
	}
}
