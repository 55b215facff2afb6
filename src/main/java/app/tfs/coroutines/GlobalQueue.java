package app.tfs.coroutines;

import kotlinx.coroutines.internal.LockFreeTaskQueue;

public final class GlobalQueue extends LockFreeTaskQueue<Task> {
    public GlobalQueue() {
        // Its only state is the false passed to LockFreeTaskQueue.
        super(false);
    }
}
