package config;

/**
 * Build flags of this app: the full phone app (not the solo or family-player device builds),
 * with every content type, the updater off.
 */
public final class AppFlags {

    private AppFlags() {}

    /** Solo device build. Must stay false here: its main activity class is abstract. */
    public static final boolean IS_SOLO = false;
    public static final boolean IS_FAMILY_PLAYER = false;
    public static final boolean IS_MUSIC_ONLY = false;
    public static final Boolean offlineMode = Boolean.FALSE;
    /** True shows only the Music and Library tabs. */
    public static final Boolean allAccess = Boolean.FALSE;
    public static final boolean MINIMAL_UI = false;
    public static final boolean restrictPodcasts = false;
    public static final boolean limitedMode = false;
    public static final Boolean simpleMode = Boolean.FALSE;
    /** Starts the device vendor's updater service on resume; this build has none. */
    public static final boolean updaterEnabled = false;
    public static final boolean updaterSuppressed = false;
    public static final boolean isFirstMigration = false;
    /** Older builds kept media under filesDir; a reset also removes those folders. */
    public static final boolean offlineFiles = true;

    public static String apiBaseUrl() {
        String server = System.getProperty("tfs.server");
        return server != null ? server : "https://service.example/";
    }

    public static String mediaBaseUrl() {
        String server = System.getProperty("tfs.server");
        return server != null ? server : "https://media.example/";
    }
}
