/*
 * Forwards every value change of a Material Slider to FragmentNowPlaying.handleSeekChange for the
 * held fragment, along with the slider and whether the user caused the change.
 */
package app.tfs.ui;

import app.tfs.fragment.FragmentNowPlaying;

import com.google.android.material.slider.Slider;

public final class NowPlayingSliderListener implements Slider.OnChangeListener {
    public final FragmentNowPlaying fragment;

    public NowPlayingSliderListener(FragmentNowPlaying fragment) {
        this.fragment = fragment;
    }

    @Override // com.google.android.material.slider.Slider.OnChangeListener
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        FragmentNowPlaying.handleSeekChange(this.fragment, slider, value, fromUser);
    }
}
