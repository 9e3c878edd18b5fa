package app.tasks;

import java.util.concurrent.Executor;

/**
 * Runs each runnable at once on the calling thread, with no queueing or thread switch.
 */
final class DirectExecutor implements Executor {
    @Override
    public final void execute(Runnable runnable) {
        runnable.run();
    }
}
