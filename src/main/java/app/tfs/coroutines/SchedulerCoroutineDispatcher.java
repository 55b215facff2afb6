package app.tfs.coroutines;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;

import kotlinx.coroutines.scheduling.CoroutineScheduler;
import kotlinx.coroutines.scheduling.TaskContext;
import kotlinx.coroutines.scheduling.TasksKt;

import java.util.concurrent.Executor;

/**
 * Dispatcher backed by one CoroutineScheduler built from the constructor's pool settings.
 */
public abstract class SchedulerCoroutineDispatcher extends ExecutorCoroutineDispatcher {
    private final int corePoolSize;
    private final int maxPoolSize;
    private final long idleWorkerKeepAliveNs;
    private final String schedulerName;
    private CoroutineScheduler coroutineScheduler;
    private final CoroutineScheduler createScheduler() {
        return new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleWorkerKeepAliveNs, this.schedulerName);
    }

    public SchedulerCoroutineDispatcher(int corePoolSize, int maxPoolSize, long idleTimeNanos, String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleWorkerKeepAliveNs = idleTimeNanos;
        this.schedulerName = schedulerName;
        // The scheduler is created eagerly, once per instance.
        this.coroutineScheduler = this.createScheduler();
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        this.coroutineScheduler.dispatch(block, TasksKt.NonBlockingContext, false);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable block) {
        // Same call as dispatch except that the boolean flag is true.
        this.coroutineScheduler.dispatch(block, TasksKt.NonBlockingContext, true);

    }

    /**
     * Submits directly with a caller-chosen task context and fairness flag.
     */
    public final void dispatchWithContext(Runnable block, TaskContext context, boolean fair) {
        this.coroutineScheduler.dispatch(block, context, fair);
    }

    @Override
    public Executor getExecutor() {
        return this.coroutineScheduler;
    }

    @Override
    public void close() {
        this.coroutineScheduler.close();
    }
}
