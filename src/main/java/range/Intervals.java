package range;

public final class Intervals {

    private Intervals() {}

    /** The integers from start up to, not including, end. */
    public static IntInterval between(int start, int end) {
        return new IntInterval(start, end - 1);
    }
}
