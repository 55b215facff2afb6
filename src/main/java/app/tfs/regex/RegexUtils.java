package app.tfs.regex;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import range.IntInterval;
import range.Intervals;

public abstract class RegexUtils {
    /**
     * Returns null when there is no match at or after startIndex. Matcher.find(int) resets the
     * matcher first and throws if startIndex is negative or past the input length.
     */
    public static final MatchData findMatch(Matcher $this$findMatch, int startIndex, CharSequence input) {

        return findNext($this$findMatch, startIndex, input);
    }

    public static final IntInterval getMatchRange(MatchResult $this$matchRange) {
        return matchRangeOf($this$matchRange);
    }

    public static final IntInterval getGroupRange(MatchResult $this$groupRange, int index) {
        return groupRangeOf($this$groupRange, index);
    }

    private static final MatchData findNext(Matcher $this$findNext, int from, CharSequence input) {
        MatchData match;
        if (!$this$findNext.find(from)) {
            match = null;
        } else {
            match = (new MatchDataImpl($this$findNext, input));
        }

        return match;
    }

    /**
     * Built from MatchResult start and end, where end is exclusive.
     */
    private static final IntInterval matchRangeOf(MatchResult $this$matchRangeOf) {
        int start = $this$matchRangeOf.start();
        int end = $this$matchRangeOf.end();
        return Intervals.between(start, end);
    }

    /**
     * For a group that did not take part in the match, start and end are both -1.
     */
    private static final IntInterval groupRangeOf(MatchResult $this$groupRangeOf, int index) {
        int start = $this$groupRangeOf.start(index);
        int end = $this$groupRangeOf.end(index);
        return Intervals.between(start, end);
    }
}
