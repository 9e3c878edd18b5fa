package app.tasks;

/**
 * Calls the failure listener with the task's exception while holding the wrapper's lock, after
 * checking the listener for null once more.
 */
final class OnFailureRunnable<ResultT> implements Runnable {

    final OnFailureListenerWrapper<ResultT> owner;
    final Task<ResultT> task;

    @Override
    public final void run() {
        synchronized (OnFailureListenerWrapper.getLock(owner)) {
            if (OnFailureListenerWrapper.getListener(owner) == null) {
                return;
            }

            OnFailureListenerWrapper.getListener(owner).onFailure(task.getException());
        }
    }

    OnFailureRunnable(OnFailureListenerWrapper<ResultT> owner, Task<ResultT> task) {
        this.owner = owner;
        this.task = task;
    }

}
