/*
 * Collects listener wrappers and hands each one the completed task once. Enqueue and drain may run
 * on different threads. The lock guards the queue and a draining flag, and listeners are called
 * outside the lock so they can add more listeners without deadlock.
 */
package app.tasks;

import androidx.annotation.GuardedBy;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Queue of listeners that are notified once a {@link Task} has completed.
 */
final class TaskListenerQueue {

    @GuardedBy("lock")
    private boolean draining;

    @GuardedBy("lock")
    private Queue<TaskListener> queue;

    private final Object lock = new Object();

    public final void enqueue(TaskListener listener) {
        synchronized (lock) {
            // The queue is created on the first enqueue; drain returns early while it is null.
            if (queue == null) {
                queue = new ArrayDeque<>();
            }
            queue.add(listener);
        }
    }

    public final void drain(Task task) {
        synchronized (lock) {
            // Only one drain loop runs at a time: a concurrent or nested call returns at once, and
            // the running loop picks up anything enqueued meanwhile.
            if (queue == null || draining) {
                return;
            }
            draining = true;
        }

        while (true) {
            TaskListener listener;
            synchronized (lock) {
                listener = queue.poll();
                // Clearing the flag in the same locked block as the empty poll means any later
                // enqueue is seen by the next drain call.
                if (listener == null) {
                    draining = false;
                    return;
                }
            }

            listener.onComplete(task);
        }
    }
}
