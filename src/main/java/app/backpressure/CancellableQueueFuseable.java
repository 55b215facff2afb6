/*
 * Adds a volatile disposed flag to the empty queue, set by either dispose or cancel.
 */
package app.backpressure;

public final class CancellableQueueFuseable extends AbstractEmptyQueueFuseable {

    volatile boolean disposed;

    @Override
    public void dispose() {
        disposed = true;
    }


    @Override
    public void cancel() {
        disposed = true;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
