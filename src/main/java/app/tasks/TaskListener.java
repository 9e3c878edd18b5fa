package app.tasks;

/**
 * The single callback the queue invokes with the completed task; each wrapper filters by outcome
 * and chooses its executor.
 */
interface TaskListener {
    void onComplete(Task task);
}
