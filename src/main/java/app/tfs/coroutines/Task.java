package app.tfs.coroutines;

import kotlinx.coroutines.scheduling.TaskContext;
import kotlinx.coroutines.scheduling.TasksKt;

/**
 * Runnable with a submission time and a task context. The no-argument constructor uses 0 and
 * TasksKt.NonBlockingContext.
 */
public abstract class Task implements Runnable {

    public long submissionTime;

    public TaskContext taskContext;

    public Task(long submissionTime, TaskContext taskContext) {
        this.submissionTime = submissionTime;
        this.taskContext = taskContext;
    }

    public Task() {
        this(0L, TasksKt.NonBlockingContext);
    }
}
