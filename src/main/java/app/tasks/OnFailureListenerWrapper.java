package app.tasks;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * Adapts a failure listener into a queued TaskListener. When the completed task is not successful,
 * it posts an OnFailureRunnable to its executor, which passes the task's exception to the
 * listener. The lock is shared with that runnable through the static accessors.
 */
final class OnFailureListenerWrapper<ResultT> implements TaskListener {
    private final Executor executor;

    @GuardedBy("lock")
    @Nullable
    private final OnFailureListener listener;

    private final Object lock = new Object();

    @Override
    public final void onComplete(Task task) {
        // Successful tasks are ignored here; they are handled by the success wrapper.
        if (task.isSuccessful()) {
            return;
        }

        synchronized (lock) {
            if (listener == null) {
                return;
            }
        }

        executor.execute(new OnFailureRunnable<>(this, task));
    }

    public OnFailureListenerWrapper(Executor executor, @Nullable OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static OnFailureListener getListener(OnFailureListenerWrapper owner) {
        return owner.listener;
    }

    static Object getLock(OnFailureListenerWrapper owner) {
        return owner.lock;
    }
}
