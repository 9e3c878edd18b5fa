package app.tasks;

import java.util.concurrent.CountDownLatch;

/**
 * Lets a thread block until a task settles. Either callback releases a latch with a count of one,
 * and await waits on that latch.
 */
final class CountDownListener implements CompletionListener {
    /**
     * Holds a count of one, so whichever callback fires first releases await; a further countDown
     * has no effect.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    CountDownListener() {
    }

    @Override
    public final void onSuccess(Object data) {
        latch.countDown();
    }

    @Override
    public final void onFailure(Exception exception) {
        latch.countDown();
    }

    public final void await() throws InterruptedException {
        latch.await();
    }
}
