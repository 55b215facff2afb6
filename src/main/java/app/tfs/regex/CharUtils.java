package app.tfs.regex;

/**
 * Public entry points that forward to CharHelper and CharBase.
 */
public abstract class CharUtils extends CharHelper {
    public static final boolean isSurrogate(char $this$isSurrogate) {
        return CharHelper.isSurrogate($this$isSurrogate);
    }

    public static final int charCount(int $this$charCount) {
        return CharBase.charCount($this$charCount);
    }
}
