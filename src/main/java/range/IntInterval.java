package range;

/** The integers from start to endInclusive; empty when endInclusive is below start. toString gives "start..endInclusive". */
public final class IntInterval {

    private final int start;
    private final int endInclusive;

    public IntInterval(int start, int endInclusive) {
        this.start = start;
        this.endInclusive = endInclusive;
    }

    public int getStart() {
        return start;
    }

    public int getEndInclusive() {
        return endInclusive;
    }

    @Override
    public String toString() {
        return start + ".." + endInclusive;
    }
}
