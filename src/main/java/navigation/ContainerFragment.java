package navigation;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A pager page that hosts one tab's screens in its own child back stack. Its first screen comes
 * from the activity's {@link TabHost.HostActivity#createTab(int)} for the page position stored
 * under "navId".
 */
public abstract class ContainerFragment extends NavigableFragment implements TabHost {

    /** The view in this fragment's layout that holds the hosted screens. */
    protected abstract int getContainerId();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getHostedFragment() == null) {
            Bundle args = getArguments();
            Fragment root = ((TabHost.HostActivity) requireActivity()).createTab(args != null ? args.getInt("navId") : 0);
            if (root != null) {
                getChildFragmentManager().beginTransaction().replace(getContainerId(), root).commit();
            }
        }
    }

    void push(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(getContainerId(), fragment)
                .addToBackStack(null)
                .commit();
    }

    @Nullable
    @Override
    public Fragment getHostedFragment() {
        return getChildFragmentManager().findFragmentById(getContainerId());
    }

    /** Returns to the tab's first screen. */
    @Override
    public void onReselect() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onPagerSelected() {
        Fragment hosted = getHostedFragment();
        if (hosted instanceof TabHost.TabPage) {
            ((TabHost.TabPage) hosted).onPagerSelected();
        }
        if (hosted instanceof PageSelectionListener) {
            ((PageSelectionListener) hosted).onPageSelected();
        }
    }

    /** Pops the tab's own back stack. */
    @Override
    public boolean consumeBack() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * A hosted screen that wants to know when its page is selected.
     */
    public interface PageSelectionListener {
        void onPageSelected();
    }
}
