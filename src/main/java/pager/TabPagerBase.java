package pager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter of one fragment per page. It remembers the fragment of each page the pager has
 * instantiated, so {@link #getFragmentAt(int)} can hand it out.
 */
public abstract class TabPagerBase extends FragmentPagerAdapter {
    private final SparseArray<Fragment> pages = new SparseArray<>();

    public TabPagerBase(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /** Builds the fragment for a page the first time the pager needs it. */
    protected abstract Fragment createFragment(int position);

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The fragment of the page, or null while the pager has not instantiated it. */
    @Nullable
    public Fragment getFragmentAt(int position) {
        return pages.get(position);
    }
}
