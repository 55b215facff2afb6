package m1;

import d1.CoroutineDispatcher;

import j1.n_2;

public final class c_2 extends f {
    public static final c_2 k;
    static {
        k = new c_2();
    }
    private c_2() {
        // The arguments are, in order, corePoolSize, maxPoolSize, idleTimeNanos and schedulerName
        // for f.
        super(l_2.c, l_2.d, l_2.e, l_2.a);
    }

    @Override
    public void close() {
        // This is a shared singleton, so closing it is always refused.
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism) {
        n_2.a(parallelism);
        // Parallelism at or above the core pool size l_2.c returns this instance unchanged.
        return parallelism >= l_2.c ? this : super.limitedParallelism(parallelism);
    }

    @Override
    public String toString() {
        return "Dispatchers.Default";
    }
}
