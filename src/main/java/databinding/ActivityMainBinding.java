/*
 * Holds the main activity layout's root CoordinatorLayout and the views found in it, looked up
 * once in the constructor; callers get an instance from inflate or bind and then use the public
 * fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;
import app.tfs.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Views of layout/activity_main, found by id.
 */
public final class ActivityMainBinding {
    private final CoordinatorLayout rootView;
    public final ViewPager viewPager;
    public final BottomNavigationView bottomNav;
    public final ViewLoadingOverlayBinding progress;
    public final BottomSheetPlayerBinding miniPlayer;

    private ActivityMainBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        viewPager = rootView.findViewById(R.id.viewPager);
        bottomNav = rootView.findViewById(R.id.bottomNav);
        // The progress and miniPlayer ids mark included layouts, each wrapped in its own binding
        // over the view found here.
        progress = ViewLoadingOverlayBinding.bind(rootView.findViewById(R.id.progress));
        miniPlayer = BottomSheetPlayerBinding.bind(rootView.findViewById(R.id.miniPlayer));
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but not attaching gives the root the parent's layout params
        // while returning the root itself, which bind needs; it is then added by hand.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        return new ActivityMainBinding((CoordinatorLayout) rootView);
    }
}
