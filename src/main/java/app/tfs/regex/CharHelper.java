/*
 * Character helpers. charsMatch compares exactly, or with ignoreCase compares upper-case forms and
 * then the lower case of those. isSurrogate tests the UTF-16 surrogate range.
 */
package app.tfs.regex;

import range.CharInterval;

abstract class CharHelper extends CharBase {
    public static final boolean charsMatch(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        } else if (!ignoreCase) {
            return false;
        } else {
            char firstUpper = Character.toUpperCase(first);
            char secondUpper = Character.toUpperCase(second);
            // Lower-casing the upper forms also accepts pairs whose upper cases differ but fold to
            // one lower case.
            return firstUpper == secondUpper || Character.toLowerCase(firstUpper) == Character.toLowerCase(secondUpper);
        }
    }

    public static boolean isSurrogate(char ch) {
        // This single range covers both high and low surrogates, and a new interval is built on
        // every call.
        return (new CharInterval('\ud800', '\udfff')).contains(ch);
    }
}
