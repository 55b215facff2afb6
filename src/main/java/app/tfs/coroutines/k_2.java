package app.tfs.coroutines;

import kotlinx.coroutines.DebugStringsKt;

import kotlinx.coroutines.scheduling.TaskContext;

public final class k_2 extends h_2 {
    public final Runnable f;

    @Override
    public void run() {
        // d.a() is in finally, so the context is notified even when the block throws.
        try {
            f.run();
        } finally {
            d.afterTask();
        }
    }

    @Override
    public String toString() {
        return "Task[" + DebugStringsKt.getClassSimpleName(this.f) + '@' + DebugStringsKt.getHexAddress(this.f) + ", " + this.c + ", " + this.d + "]";
    }

    public k_2(Runnable block, long submissionTime, TaskContext taskContext) {
        super(submissionTime, taskContext);
        this.f = block;
    }
}
