package app.tfs.coroutines;

import kotlinx.coroutines.internal.LockFreeTaskQueue;

public final class d_2 extends LockFreeTaskQueue<h_2> {
    public d_2() {
        // Its only state is the false passed to r_2.
        super(false);
    }
}
