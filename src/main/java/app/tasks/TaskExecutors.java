package app.tasks;

import java.util.concurrent.Executor;

/**
 * Executors used by {@link Task} to fire listeners.
 */
public final class TaskExecutors {

    /**
     * Posts callbacks to the main looper, so they run later on the UI thread.
     */
    public static final Executor MAIN_THREAD_EXECUTOR =
            new MainThreadExecutor();

    /**
     * Runs callbacks at once on the calling thread. It is package-private and used by blocking
     * waits.
     */
    static final Executor DIRECT_EXECUTOR =
            new DirectExecutor();

}
