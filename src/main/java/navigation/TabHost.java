package navigation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A pager page that hosts the fragments of one tab.
 */
public interface TabHost {
    /** The tab's item was selected again while it was showing. */
    void onReselect();

    /** The pager moved to this page. */
    void onPagerSelected();

    @Nullable
    Fragment getHostedFragment();

    /**
     * The activity that holds the pager and builds each page's first fragment.
     */
    interface HostActivity {
        /** The root fragment for the page at this pager position, or null. */
        @Nullable
        Fragment createTab(int position);

        /** The page fragment the pager is showing, or null. */
        @Nullable
        NavigableFragment getCurrentFragment();
    }

    /**
     * A hosted fragment that wants to know when its page is selected.
     */
    interface TabPage {
        void onPagerSelected();
    }
}
