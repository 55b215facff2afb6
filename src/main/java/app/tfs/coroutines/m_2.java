package app.tfs.coroutines;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlinx.coroutines.internal.LimitedDispatcherKt;

import kotlinx.coroutines.scheduling.TasksKt;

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
        c_2.k.l(block, TasksKt.BlockingContext, false);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable block) {
        c_2.k.l(block, TasksKt.BlockingContext, true);
    }


    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism) {
        LimitedDispatcherKt.checkParallelism(parallelism);
        // Parallelism at or above l_2.d, which is c_2's maxPoolSize, returns this instance
        // unchanged.
        return parallelism >= TasksKt.MAX_POOL_SIZE ? this : super.limitedParallelism(parallelism);
    }
}
