package info;

/** The version shown in settings; matches the app-version header the API client sends. */
public final class AppVersion {

    public static final String VERSION = "1.6.1 (161)";

    private AppVersion() {}
}
