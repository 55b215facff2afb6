/*
 * Builds or wraps the category screen, a LinearLayout with a toolbar and a list inside a
 * swipe-to-refresh wrapper. inflate creates the tree and optionally attaches it, then bind casts
 * the root and the constructor caches the three children by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.tfs.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views of layout/fragment_category, found by id.
 */
public final class FragmentCategoryBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefresh;

    private FragmentCategoryBinding(LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentCategoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_category, parent, false);
        // attachToParent true with a null parent throws NullPointerException here. With false,
        // parent only supplies layout params and may be null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentCategoryBinding bind(View rootView) {
        return new FragmentCategoryBinding((LinearLayout) rootView);
    }
}
