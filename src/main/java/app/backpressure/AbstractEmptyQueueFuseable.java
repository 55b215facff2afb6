/*
 * Acts as a queue that is always empty: poll yields null, isEmpty is true, and request and clear
 * do nothing. Offering values throws, so nothing should ever enqueue into it.
 */
package app.backpressure;

public abstract class AbstractEmptyQueueFuseable implements io.reactivex.rxjava3.operators.QueueFuseable<Object>, org.reactivestreams.Subscription, io.reactivex.rxjava3.operators.QueueDisposable<Object> {

    @Override
    public final int requestFusion(int mode) {
        // Keeps only the ASYNC bit (2) of the requested mode: ANY (3) yields ASYNC, SYNC (1)
        // yields NONE (0).
        return mode & 2;
    }

    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(Object value, Object other) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public final Object poll() {
        return null;
    }

    @Override
    public final void clear() {
    }

    @Override
    public final void request(long n) {
    }

    @Override
    public void cancel() {
    }
}
