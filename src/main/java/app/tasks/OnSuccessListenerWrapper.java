package app.tasks;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * Adapts a success listener into a queued TaskListener. When the completed task succeeded, it
 * posts an OnSuccessRunnable to its executor, which hands the task's result to the listener. The
 * lock is shared with that runnable through the static accessors.
 */
final class OnSuccessListenerWrapper<ResultT> implements TaskListener {
    private final Executor executor;

    @GuardedBy("lock")
    @Nullable
    private final OnSuccessListener<ResultT> listener;

    private final Object lock = new Object();

    @Override
    public final void onComplete(Task task) {
        // Failed tasks are skipped here and are left to the failure wrapper, which keeps getResult
        // from being called on a failed task.
        if (!task.isSuccessful()) {
            return;
        }

        synchronized (lock) {
            if (listener == null) {
                return;
            }
        }

        executor.execute(new OnSuccessRunnable<>(this, task));
    }

    public OnSuccessListenerWrapper(Executor executor, @Nullable OnSuccessListener<ResultT> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static <ResultT> OnSuccessListener<ResultT> getListener(OnSuccessListenerWrapper<ResultT> owner) {
        return owner.listener;
    }

    static Object getLock(OnSuccessListenerWrapper owner) {
        return owner.lock;
    }
}
