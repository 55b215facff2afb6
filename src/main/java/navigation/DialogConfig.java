package navigation;

/**
 * How a {@link BaseFragment} is shown when it is added.
 */
public final class DialogConfig {
    private DialogConfig() {
    }

    public enum Mode {
        /** Shown as a dialog even when added to a container. */
        ALWAYS_DIALOG
    }
}
