package m1;

import K0.CoroutineContext;

import d1.i0_2;

/**
 * Dispatcher backed by one a_2 scheduler built from the constructor's pool settings.
 */
public abstract class f extends i0_2 {
    private final int d;
    private final int f;
    private final long g;
    private final String i;
    private a_2 j;
    private final a_2 i() {
        return new a_2(this.d, this.f, this.g, this.i);
    }

    public f(int corePoolSize, int maxPoolSize, long idleTimeNanos, String schedulerName) {
        this.d = corePoolSize;
        this.f = maxPoolSize;
        this.g = idleTimeNanos;
        this.i = schedulerName;
        // The scheduler is created eagerly, once per instance.
        this.j = this.i();
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        a_2.j(this.j, block, null, false, 6, null);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable block) {
        // Same call as dispatch except that the boolean flag is true.
        a_2.j(this.j, block, null, true, 2, null);

    }

    /**
     * Submits directly with a caller-chosen task context and fairness flag.
     */
    public final void l(Runnable block, i_2 context, boolean fair) {
        this.j.i(block, context, fair);
    }
}
