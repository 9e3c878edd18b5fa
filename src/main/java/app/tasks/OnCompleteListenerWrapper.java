package app.tasks;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * Adapts a user completion listener into a queued TaskListener. On each completion, whether
 * success or failure, it hands an OnCompleteRunnable to the stored executor, which calls the
 * listener there. The lock and the listener are shared with that runnable through the static
 * accessors.
 */
final class OnCompleteListenerWrapper<ResultT> implements TaskListener {
    private final Executor executor;

    @GuardedBy("lock")
    @Nullable
    private final OnCompleteListener<ResultT> listener;

    private final Object lock = new Object();

    @Override
    public final void onComplete(Task task) {
        synchronized (lock) {
            // A null listener skips posting; the runnable repeats this check under the same lock
            // when it runs.
            if (listener == null) {
                return;
            }
        }

        executor.execute(new OnCompleteRunnable<>(this, task));
    }

    public OnCompleteListenerWrapper(Executor executor, @Nullable OnCompleteListener<ResultT> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static <ResultT> OnCompleteListener<ResultT> getListener(OnCompleteListenerWrapper<ResultT> owner) {
        return owner.listener;
    }

    static Object getLock(OnCompleteListenerWrapper owner) {
        return owner.lock;
    }
}
