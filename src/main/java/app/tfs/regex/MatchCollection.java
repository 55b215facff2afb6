/*
 * A collection of match groups that can also be read by index.
 */
package app.tfs.regex;

import java.util.Collection;

import marker.CollectionMarker;

public interface MatchCollection extends Collection, CollectionMarker {
    MatchGroup get(int i);
}
