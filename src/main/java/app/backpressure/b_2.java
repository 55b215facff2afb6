package app.backpressure;

public final class b_2 extends a_2 {

    /**
     * Volatile so that a dispose or cancel on one thread is seen by isDisposed on another.
     */
    volatile boolean c;

    @Override
    public void dispose() {
        c = true;
    }


    /**
     * cancel and dispose set the same flag.
     */
    @Override
    public void cancel() {
        c = true;
    }

    @Override
    public boolean isDisposed() {
        return c;
    }
}
