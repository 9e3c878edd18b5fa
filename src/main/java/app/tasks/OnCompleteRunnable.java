package app.tasks;

/**
 * Runs on the wrapper's executor and calls the completion listener with the task while holding the
 * wrapper's lock, so calls through one wrapper never overlap.
 */
final class OnCompleteRunnable<ResultT> implements Runnable {

    final OnCompleteListenerWrapper<ResultT> owner;
    final Task<ResultT> task;

    @Override
    public final void run() {
        synchronized (OnCompleteListenerWrapper.getLock(owner)) {
            // Checked again here because the runnable may run on another thread, after the
            // wrapper's own check.
            if (OnCompleteListenerWrapper.getListener(owner) == null) {
                return;
            }

            OnCompleteListenerWrapper.getListener(owner).onComplete(task);
        }
    }

    OnCompleteRunnable(OnCompleteListenerWrapper<ResultT> owner, Task<ResultT> task) {
        this.owner = owner;
        this.task = task;
    }

}
