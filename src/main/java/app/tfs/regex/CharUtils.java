/*
 * Public entry points that forward to the package-private CharHelper and to CharBase.
 */
package app.tfs.regex;

public abstract class CharUtils extends CharHelper {
    public static final boolean isSurrogate(char ch) {
        return CharHelper.isSurrogate(ch);
    }

    public static final int charCount(int codePoint) {
        return CharBase.charCount(codePoint);
    }
}
