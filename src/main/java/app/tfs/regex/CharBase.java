package app.tfs.regex;

/** Base of the character helpers. */
abstract class CharBase {

    /** 2 for a code point above the Basic Multilingual Plane (it takes a surrogate pair), else 1. */
    static int charCount(int codePoint) {
        return Character.charCount(codePoint);
    }
}
