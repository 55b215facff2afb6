package navigation;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.tfs.MyApp;

/**
 * Base of every screen. Added to a container it is a plain fragment; shown with {@link #show} it
 * is a dialog. The setters are meant to be called from a subclass constructor.
 */
public abstract class BaseFragment extends AppCompatDialogFragment {
    @Nullable
    private DialogConfig.Mode showMode;

    public void setTheme(@StyleRes int theme) {
        setStyle(STYLE_NORMAL, theme);
    }

    public void setShowMode(DialogConfig.Mode mode) {
        this.showMode = mode;
    }

    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment decides from the container in onCreate; the mode overrides that.
        if (showMode == DialogConfig.Mode.ALWAYS_DIALOG) {
            setShowsDialog(true);
        }
    }

    /** Shows this as a dialog over the host fragment. */
    public void show(Fragment host) {
        show(host.getChildFragmentManager(), getScreenName());
    }

    /** Shows this as a dialog over the host activity. */
    public void show(FragmentActivity host) {
        show(host.getSupportFragmentManager(), getScreenName());
    }

    /** The name this screen is logged and tagged under. */
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    /** Throws when the fragment is not attached. */
    public MyApp getApp() {
        return MyApp.getInstance(requireContext());
    }
}
