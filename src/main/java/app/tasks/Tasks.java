package app.tasks;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutionException;

import app.util.Preconditions;

/**
 * Collection of utilities for {@link Task}.
 */
public final class Tasks {

    /**
     * Blocks until the {@link Task} is complete. If the {@link Task} is not yet complete, this
     * will block indefinitely. If the {@link Task} completes, its result will be returned. If
     * the {@link Task} fails, an {@link ExecutionException} will be thrown. If an interrupt occurs
     * while waiting for the {@link Task} to complete, an {@link InterruptedException} will be
     * thrown.
     *
     * @throws ExecutionException the task completes exceptionally
     * @throws InterruptedException interrupt occurs while waiting for the task to complete
     */
    public static <ResultT> ResultT await(@NonNull Task<ResultT> task)
            throws InterruptedException, ExecutionException {
        // Fast path: a completed task needs no listener and no waiting.
        Preconditions.checkNotNull(task, "Task must not be null");

        if (task.isComplete()) {
            return getResultOrThrow(task);
        }

        // One latch released by either outcome.
        CountDownListener listener = new CountDownListener();

        // Both listeners use the direct executor, so the latch is released on the thread that
        // completes the task. If completion races with this call, TaskImpl drains after
        // enqueueing, so the listener still fires.
        attachBlockingListener(task, listener);

        // There is no timeout. This returns only on completion or interrupt.
        listener.await();

        return getResultOrThrow(task);
    }

    /**
     * Creates a {@link Task} that is already completed exceptionally with the specified exception.
     */
    public static <ResultT> Task<ResultT> forException(Exception exception) {
        // Complete before it is returned, so listeners added later fire at once.
        TaskImpl<ResultT> task = new TaskImpl<>();
        task.setException(exception);
        return task;
    }

    /**
     * Creates a {@link Task} that is already completed with the specified result.
     */
    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        TaskImpl<ResultT> task = new TaskImpl<>();
        task.setResult(result);
        return task;
    }

    /**
     * Call this only after completion. A failure becomes ExecutionException with the task's
     * exception as cause.
     */
    private static <ResultT> ResultT getResultOrThrow(Task<ResultT> task) throws ExecutionException {
        if (task.isSuccessful()) {
            return task.getResult();
        }

        throw new ExecutionException(task.getException());
    }

    private static <ResultT> void attachBlockingListener(Task<ResultT> task, CompletionListener listener) {
        task.addOnSuccessListener(TaskExecutors.DIRECT_EXECUTOR, listener);
        task.addOnFailureListener(TaskExecutors.DIRECT_EXECUTOR, listener);
    }
}
