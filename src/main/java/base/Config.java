package base;

/** Process-wide display modes, set once at start. */
public final class Config {

    public enum Mode { NONE }

    public static Mode primaryMode = Mode.NONE;
    public static Mode secondaryMode = Mode.NONE;

    private Config() {}
}
