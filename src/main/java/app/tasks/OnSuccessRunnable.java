package app.tasks;

/**
 * Calls the success listener with the task's result while holding the wrapper's lock, after
 * checking the listener for null once more.
 */
final class OnSuccessRunnable<ResultT> implements Runnable {

    final OnSuccessListenerWrapper<ResultT> owner;
    final Task<ResultT> task;

    @Override
    public final void run() {
        synchronized (OnSuccessListenerWrapper.getLock(owner)) {
            if (OnSuccessListenerWrapper.getListener(owner) == null) {
                return;
            }

            // The wrapper posts this only after a successful completion, so getResult returns the
            // stored value instead of throwing.
            OnSuccessListenerWrapper.getListener(owner).onSuccess(task.getResult());
        }
    }

    OnSuccessRunnable(OnSuccessListenerWrapper<ResultT> owner, Task<ResultT> task) {
        this.owner = owner;
        this.task = task;
    }

}
