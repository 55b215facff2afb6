package app.tfs.coroutines;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlinx.coroutines.internal.LimitedDispatcherKt;

import kotlinx.coroutines.scheduling.TasksKt;

/**
 * Sends every task to the shared DefaultScheduler.INSTANCE scheduler with context TasksKt.BlockingContext. Only a yield sets fair to
 * true.
 */
final class UnlimitedIoScheduler extends CoroutineDispatcher {
    public static final UnlimitedIoScheduler INSTANCE = new UnlimitedIoScheduler();

    private UnlimitedIoScheduler() {
        super();
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        DefaultScheduler.INSTANCE.dispatchWithContext(block, TasksKt.BlockingContext, false);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable block) {
        DefaultScheduler.INSTANCE.dispatchWithContext(block, TasksKt.BlockingContext, true);
    }


    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism) {
        LimitedDispatcherKt.checkParallelism(parallelism);
        // Parallelism at or above TasksKt.MAX_POOL_SIZE, which is DefaultScheduler's maxPoolSize, returns this instance
        // unchanged.
        return parallelism >= TasksKt.MAX_POOL_SIZE ? this : super.limitedParallelism(parallelism);
    }
}
