package app.tfs.regex;

import range.CharInterval;

abstract class CharHelper extends CharBase {
    /**
     * With ignoreCase, upper-case forms are compared, then their lower-case forms, to cover
     * letters whose case mappings don't round-trip.
     */
    public static final boolean charsMatch(char char2, char char1, boolean ignoreCase) {
        if (char2 == char1) {
            return true;
        } else if (!ignoreCase) {
            return false;
        } else {
            char charUpper1 = Character.toUpperCase(char2);
            char charUpper2 = Character.toUpperCase(char1);
            return charUpper1 == charUpper2 || Character.toLowerCase(charUpper1) == Character.toLowerCase(charUpper2);
        }
    }

    /**
     * The range spans both high and low surrogates, U+D800 to U+DFFF.
     */
    public static boolean isSurrogate(char $this$isSurrogate) {
        return (new CharInterval('\ud800', '\udfff')).contains($this$isSurrogate);
    }
}
