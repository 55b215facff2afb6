/*
 * Shows the splash animation and moves on by calling navigateTo(null) once it ends, or at once
 * when AppFlags.MINIMAL_UI is set. The binding exists only between onCreateView and onDestroyView.
 * The ViewModel is created in onCreateView but holds no state.
 */
package app.tfs.ui;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.tfs.AppResources.Strings;

import config.AppFlags;

import databinding.FragmentSplashBinding;

public class SplashFragment extends ToolbarBaseFragment {
    private FragmentSplashBinding binding;
    private SplashViewModel viewModel;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(Strings.app_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.viewModel = (new ViewModelProvider(this)).get(SplashFragment.SplashViewModel.class);
        this.binding = FragmentSplashBinding.inflate(inflater, container, false);
        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!AppFlags.MINIMAL_UI) {
            // Move on once the splash animation has finished
            this.binding.animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    SplashFragment.this.binding.animationView.clearAnimation();
                    // post runs proceed on a later main-loop pass, after the animator's end
                    // callback has returned, instead of navigating inside it.
                    SplashFragment.this.binding.animationView.post(this::proceed);
                }

                private void proceed() {
                    SplashFragment.this.navigateTo(null);
                }

                // Only the end of the animation triggers navigation; the start, cancel and repeat
                // callbacks do nothing.
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            // With MINIMAL_UI the animation is skipped and navigation happens right away, during
            // onViewCreated.
            this.navigateTo(null);
        }

    }

    @Override
    public String getScreenName() {
        return "FragmentSplash";
    }

    public static class SplashViewModel extends ViewModel {
        public SplashViewModel() {
        }
    }
}
