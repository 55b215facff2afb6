package m1;

/**
 * Runnable with a submission time c and a task context d. The no-argument constructor uses 0 and
 * l_2.g.
 */
public abstract class h_2 implements Runnable {

    public long c;

    public i_2 d;

    public h_2(long submissionTime, i_2 taskContext) {
        this.c = submissionTime;
        this.d = taskContext;
    }

    public h_2() {
        this(0L, l_2.g);
    }
}
