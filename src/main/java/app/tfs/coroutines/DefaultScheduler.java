package app.tfs.coroutines;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlinx.coroutines.internal.LimitedDispatcherKt;
import kotlinx.coroutines.scheduling.TasksKt;

public final class DefaultScheduler extends SchedulerCoroutineDispatcher {
    public static final DefaultScheduler INSTANCE;
    static {
        INSTANCE = new DefaultScheduler();
    }
    private DefaultScheduler() {
        // The arguments are, in order, corePoolSize, maxPoolSize, idleTimeNanos and schedulerName
        // for SchedulerCoroutineDispatcher.
        super(TasksKt.CORE_POOL_SIZE, TasksKt.MAX_POOL_SIZE, TasksKt.IDLE_WORKER_KEEP_ALIVE_NS, TasksKt.DEFAULT_SCHEDULER_NAME);
    }

    @Override
    public void close() {
        // This is a shared singleton, so closing it is always refused.
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism) {
        LimitedDispatcherKt.checkParallelism(parallelism);
        // Parallelism at or above the core pool size TasksKt.CORE_POOL_SIZE returns this instance unchanged.
        return parallelism >= TasksKt.CORE_POOL_SIZE ? this : super.limitedParallelism(parallelism);
    }

    @Override
    public String toString() {
        return "Dispatchers.Default";
    }
}
