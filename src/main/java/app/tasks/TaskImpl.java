/*
 * Holds a task's single outcome and notifies its listeners once that outcome exists. The completed
 * flag, exception and result are guarded by one lock. The set and trySet methods write them once,
 * then drain the listener queue outside the lock. Each add method enqueues a wrapper and drains at
 * once if the task is already complete, so listeners added late still fire. The set methods fail
 * on a second completion, while the trySet methods return false instead.
 */
package app.tasks;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import com.google.android.play.core.tasks.RuntimeExecutionException;

import java.util.concurrent.Executor;

import app.util.Preconditions;

final class TaskImpl<ResultT> extends Task<ResultT> {

    /**
     * Pending wrappers; drain polls each one out before calling it, so every listener fires at
     * most once.
     */
    private final TaskListenerQueue listeners = new TaskListenerQueue();
    private final Object lock = new Object();

    @GuardedBy("lock")
    private boolean completed;

    @GuardedBy("lock")
    private Exception exception;

    @GuardedBy("lock")
    private Object result;


    @GuardedBy("lock")
    private final void checkComplete() {
        Preconditions.checkState(completed, "Task is not yet complete");
    }

    @GuardedBy("lock")
    private final void checkNotComplete() {
        Preconditions.checkState(!completed, "Task is already complete");
    }

    /**
     * Reads completion under the lock but drains outside it. Because the add methods enqueue
     * before this check and the setters drain after setting completed, a listener added while
     * another thread completes the task is found by one of the two drains.
     */
    private final void notifyListenersIfComplete() {
        synchronized (lock) {
            if (!completed) {
                return;
            }
        }

        listeners.drain(this);
    }

    @Override
    public final Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        // Completion listeners always run on the main thread executor.
        listeners.enqueue(new OnCompleteListenerWrapper(TaskExecutors.MAIN_THREAD_EXECUTOR, listener));
        notifyListenersIfComplete();
        return this;
    }

    @Override
    public final Task<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        listeners.enqueue(new OnFailureListenerWrapper(executor, listener));
        notifyListenersIfComplete();
        return this;
    }

    @Override
    public final Task<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        listeners.enqueue(new OnSuccessListenerWrapper(executor, listener));
        notifyListenersIfComplete();
        return this;
    }

    @Override
    @Nullable
    public final Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public final ResultT getResult() {
        synchronized (lock) {
            // Fails before completion; after a failure it throws instead of returning.
            checkComplete();
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return (ResultT) result;
        }
    }

    @Override
    public final boolean isComplete() {
        synchronized (lock) {
            return completed;
        }
    }

    @Override
    public final boolean isSuccessful() {
        synchronized (lock) {
            // A completed task whose exception is null counts as successful.
            return completed && exception == null;
        }
    }

    public final void setException(Exception exception) {
        synchronized (lock) {
            // Fails on a second completion, so the first outcome is never overwritten.
            checkNotComplete();

            completed = true;
            this.exception = exception;
        }

        // Drained after the lock is released, so listeners running directly on this thread can
        // call back into the task.
        listeners.drain(this);
    }


    public final void setResult(Object result) {
        synchronized (lock) {
            checkNotComplete();

            completed = true;
            this.result = result;
        }

        listeners.drain(this);
    }

    /**
     * If the task is already complete, this returns false and changes nothing. Of two racing
     * calls, exactly one sets the outcome, and only that one drains.
     */
    public final boolean trySetException(Exception exception) {
        synchronized (lock) {
            if (completed) {
                return false;
            }

            completed = true;
            this.exception = exception;
        }

        listeners.drain(this);
        return true;
    }

    public final boolean trySetResult(Object result) {
        synchronized (lock) {
            if (completed) {
                return false;
            }

            completed = true;
            this.result = result;
        }

        listeners.drain(this);
        return true;
    }
}
