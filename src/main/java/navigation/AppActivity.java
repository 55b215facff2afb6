package navigation;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Base of every activity. It places screens in fragment containers, offers back presses to the
 * screens first and disposes its subscriptions when destroyed.
 */
public abstract class AppActivity extends AppCompatActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (!handleBackPressed()) {
                // Nothing took the press: let the default (finishing the activity) run.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Offers a back press to the screen in the main container. Returns true when it was
     * consumed; false lets the activity finish.
     */
    protected boolean handleBackPressed() {
        NavigableFragment fragment = findContainerFragment(getContainerId());
        return fragment != null && fragment.consumeBack();
    }

    protected boolean isNavigationSupported() {
        return true;
    }

    protected boolean isNavigationEnabled() {
        return isNavigationSupported();
    }

    /** The name this screen is logged under. */
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    /** The view that holds the main screen. */
    public int getContainerId() {
        return android.R.id.content;
    }

    @Nullable
    public NavigableFragment findContainerFragment(int containerId) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        return fragment instanceof NavigableFragment ? (NavigableFragment) fragment : null;
    }

    /** Puts the fragment in the container, or empties the container when it is null. */
    public void replaceFragment(int containerId, @Nullable Fragment fragment) {
        if (fragment == null) {
            Fragment current = getSupportFragmentManager().findFragmentById(containerId);
            if (current != null) {
                getSupportFragmentManager().beginTransaction().remove(current).commit();
            }
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /** Puts the fragment in the container on the back stack, so back closes it. */
    public void showFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public Context getContext() {
        return this;
    }

    public FragmentActivity getActivityContext() {
        return this;
    }

    /** The screen that navigation requests go to; by default the one in the main container. */
    @Nullable
    public NavigableFragment getActiveFragment() {
        return findContainerFragment(getContainerId());
    }
}
