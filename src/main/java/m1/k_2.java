package m1;

import d1.N_2;

public final class k_2 extends h_2 {
    public final Runnable f;

    @Override
    public void run() {
        // d.a() is in finally, so the context is notified even when the block throws.
        try {
            f.run();
        } finally {
            d.a();
        }
    }

    @Override
    public String toString() {
        return "Task[" + N_2.a(this.f) + '@' + N_2.b(this.f) + ", " + this.c + ", " + this.d + "]";
    }

    public k_2(Runnable block, long submissionTime, i_2 taskContext) {
        super(submissionTime, taskContext);
        this.f = block;
    }
}
