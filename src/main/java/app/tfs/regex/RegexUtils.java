/*
 * Static wrappers over java.util.regex. findMatch runs Matcher.find from a start index and wraps a
 * hit in MatchDataImpl together with the input. The range helpers turn a MatchResult's start and
 * end offsets into an IntInterval through Intervals.between.
 */
package app.tfs.regex;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import range.IntInterval;
import range.Intervals;

public abstract class RegexUtils {
    public static final MatchData findMatch(Matcher matcher, int startIndex, CharSequence input) {

        return findNext(matcher, startIndex, input);
    }

    public static final IntInterval getMatchRange(MatchResult result) {
        return matchRangeOf(result);
    }

    public static final IntInterval getGroupRange(MatchResult result, int index) {
        return groupRangeOf(result, index);
    }

    private static final MatchData findNext(Matcher matcher, int from, CharSequence input) {
        MatchData match;
        // find(from) resets the matcher before searching, so earlier matcher state does not
        // matter. It returns null when no match starts at or after from.
        if (!matcher.find(from)) {
            match = null;
        } else {
            match = (new MatchDataImpl(matcher, input));
        }

        return match;
    }

    private static final IntInterval matchRangeOf(MatchResult result) {
        int start = result.start();
        int end = result.end();
        return Intervals.between(start, end);
    }

    private static final IntInterval groupRangeOf(MatchResult result, int index) {
        // A group that did not take part in the match reports -1 for both start and end, and that
        // pair is passed on to Intervals.between as is.
        int start = result.start(index);
        int end = result.end(index);
        return Intervals.between(start, end);
    }
}
