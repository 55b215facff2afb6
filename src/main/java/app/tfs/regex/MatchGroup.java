package app.tfs.regex;

import range.IntInterval;

/** The text one group matched and where it lies in the input. */
public class MatchGroup {

    private final String value;
    private final IntInterval range;

    public MatchGroup(String value, IntInterval range) {
        this.value = value;
        this.range = range;
    }

    public String getValue() {
        return value;
    }

    public IntInterval getRange() {
        return range;
    }

    @Override
    public String toString() {
        return "MatchGroup(value=" + value + ", range=" + range + ")";
    }
}
