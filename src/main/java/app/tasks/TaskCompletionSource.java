package app.tasks;

/**
 * Source of a {@link Task} that can be manually completed.
 */
public final class TaskCompletionSource {

    /**
     * Created once, so getTask returns the same instance on every call.
     */
    private final TaskImpl task = new TaskImpl();

    /**
     * Completes the {@link Task} with an exception.
     *
     * Fails if the {@link Task} has already been completed.
     */
    public final void setException(Exception exception) {
        // Fails if the task is already complete. Use trySetException when completion may race.
        task.setException(exception);
    }

    /**
     * Completes the {@link Task} with a result.
     *
     * Fails if the {@link Task} has already been completed.
     */
    public final void setResult(Object result) {
        // Fails if the task is already complete. Use trySetResult when completion may race.
        task.setResult(result);
    }

    /**
     * Completes the {@link Task} with an exception.
     *
     * @return {@code true} if the {@link Task} was completed or {@code false} if the {@link Task} had
     *         already been completed
     */
    public final boolean trySetException(Exception exception) {
        // Returns false and leaves the first outcome unchanged when the task is already complete.
        return task.trySetException(exception);
    }

    /**
     * Completes the {@link Task} with a result.
     *
     * @return {@code true} if the {@link Task} was completed or {@code false} if the {@link Task} had
     *         already been completed
     */
    public final boolean trySetResult(Object result) {
        // Returns false and leaves the first outcome unchanged when the task is already complete.
        return task.trySetResult(result);
    }

    /**
     * Returns the controlled {@link Task} for this {@link TaskCompletionSource}.
     */
    public final Task getTask() {
        return task;
    }
}
