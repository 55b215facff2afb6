package app.tfs.regex;

import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.MatchResult;

import range.IntInterval;

/** One match of a Matcher over input, fixed at the time it was found. */
class MatchDataImpl implements MatchData {

    private final MatchResult result;
    private final CharSequence input;

    MatchDataImpl(Matcher matcher, CharSequence input) {
        this.result = matcher.toMatchResult();
        this.input = input;
    }

    @Override
    public IntInterval getRange() {
        return RegexUtils.getMatchRange(result);
    }

    /** The whole match first, then each group; null for a group that took no part. */
    @Override
    public MatchCollection getMatches() {
        return new Groups();
    }

    /** The text of the whole match and of each group; "" for a group that took no part. */
    @Override
    public List getGroups() {
        return new AbstractList<String>() {
            @Override
            public String get(int index) {
                String value = result.group(index);
                return value == null ? "" : value;
            }

            @Override
            public int size() {
                return result.groupCount() + 1;
            }
        };
    }

    private class Groups extends AbstractCollection implements MatchCollection {

        @Override
        public MatchGroup get(int index) {
            String value = result.group(index);
            return value == null ? null : new MatchGroup(value, RegexUtils.getGroupRange(result, index));
        }

        @Override
        public int size() {
            return result.groupCount() + 1;
        }

        @Override
        public Iterator iterator() {
            return new Iterator() {
                private int next = 0;

                @Override
                public boolean hasNext() {
                    return next < size();
                }

                @Override
                public Object next() {
                    if (!hasNext()) throw new NoSuchElementException();
                    return get(next++);
                }
            };
        }
    }
}
