package app.tfs.coroutines;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;

import kotlinx.coroutines.scheduling.CoroutineScheduler;
import kotlinx.coroutines.scheduling.TaskContext;
import kotlinx.coroutines.scheduling.TasksKt;

import java.util.concurrent.Executor;

/**
 * Dispatcher backed by one a_2 scheduler built from the constructor's pool settings.
 */
public abstract class f extends ExecutorCoroutineDispatcher {
    private final int d;
    private final int f;
    private final long g;
    private final String i;
    private CoroutineScheduler j;
    private final CoroutineScheduler i() {
        return new CoroutineScheduler(this.d, this.f, this.g, this.i);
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
        this.j.dispatch(block, TasksKt.NonBlockingContext, false);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable block) {
        // Same call as dispatch except that the boolean flag is true.
        this.j.dispatch(block, TasksKt.NonBlockingContext, true);

    }

    /**
     * Submits directly with a caller-chosen task context and fairness flag.
     */
    public final void l(Runnable block, TaskContext context, boolean fair) {
        this.j.dispatch(block, context, fair);
    }

    @Override
    public Executor getExecutor() {
        return this.j;
    }

    @Override
    public void close() {
        this.j.close();
    }
}
