/*
 * Runnable wrapper held by the coroutine scheduler. run executes the block and then calls the task
 * context's afterTask, even if the block throws. toString shows the block's class name and hex
 * address, the submission time and the context.
 */
package app.tfs.coroutines;

import kotlinx.coroutines.DebugStringsKt;

import kotlinx.coroutines.scheduling.TaskContext;

public final class TaskImpl extends Task {
    public final Runnable block;

    @Override
    public void run() {
        // taskContext.afterTask() is in finally, so the context is notified even when the block throws.
        try {
            block.run();
        } finally {
            taskContext.afterTask();
        }
    }

    @Override
    public String toString() {
        return "Task[" + DebugStringsKt.getClassSimpleName(this.block) + '@' + DebugStringsKt.getHexAddress(this.block) + ", " + this.submissionTime + ", " + this.taskContext + "]";
    }

    public TaskImpl(Runnable block, long submissionTime, TaskContext taskContext) {
        super(submissionTime, taskContext);
        this.block = block;
    }
}
