/*
 * Wraps the splash layout, a FrameLayout root holding the Lottie animation view, which the
 * constructor looks up once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import app.tfs.R;
import com.airbnb.lottie.LottieAnimationView;

/**
 * Views of layout/fragment_splash, found by id.
 */
public final class FragmentSplashBinding {
    private final FrameLayout rootView;
    public final LottieAnimationView animationView;

    private FragmentSplashBinding(FrameLayout rootView) {
        this.rootView = rootView;
        animationView = rootView.findViewById(R.id.animationView);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * With attachToParent false, the returned root is detached and the caller adds it. With true,
     * it is added to parent right away, so parent must then be non-null.
     */
    public static FragmentSplashBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentSplashBinding bind(View rootView) {
        return new FragmentSplashBinding((FrameLayout) rootView);
    }
}
