package lib.suppression;

/**
 * Records a {@link Throwable} as suppressed by another one.
 */
public abstract class Suppressor {
	public abstract void addSuppressed(Throwable thrown, Throwable suppressed);
}
