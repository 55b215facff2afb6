package m1;

import j1.r_2;

public final class d_2 extends r_2 {
    public d_2() {
        // Its only state is the false passed to r_2.
        super(false);
    }
}
