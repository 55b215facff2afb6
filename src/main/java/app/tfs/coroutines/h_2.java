package app.tfs.coroutines;

import kotlinx.coroutines.scheduling.TaskContext;
import kotlinx.coroutines.scheduling.TasksKt;

/**
 * Runnable with a submission time c and a task context d. The no-argument constructor uses 0 and
 * l_2.g.
 */
public abstract class h_2 implements Runnable {

    public long c;

    public TaskContext d;

    public h_2(long submissionTime, TaskContext taskContext) {
        this.c = submissionTime;
        this.d = taskContext;
    }

    public h_2() {
        this(0L, TasksKt.NonBlockingContext);
    }
}
