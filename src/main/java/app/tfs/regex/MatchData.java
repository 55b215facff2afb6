/*
 * One regex match, with its matches, overall range and groups.
 */
package app.tfs.regex;

import java.util.List;

import range.IntInterval;

public interface MatchData {
    MatchCollection getMatches();

    IntInterval getRange();

    List getGroups();
}
