package m1;

import K0.CoroutineContext;

import d1.CoroutineDispatcher;

import j1.n_2;

/**
 * Sends every task to the shared c_2.k scheduler with context l_2.h. Only a yield sets fair to
 * true.
 */
final class m_2 extends CoroutineDispatcher {
    public static final m_2 c = new m_2();

    private m_2() {
        super();
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        c_2.k.l(block, l_2.h, false);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable block) {
        c_2.k.l(block, l_2.h, true);
    }


    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism) {
        n_2.a(parallelism);
        // Parallelism at or above l_2.d, which is c_2's maxPoolSize, returns this instance
        // unchanged.
        return parallelism >= l_2.d ? this : super.limitedParallelism(parallelism);
    }
}
