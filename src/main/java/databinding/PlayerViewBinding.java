/*
 * Wraps the video player layout, a FrameLayout root around a media3 PlayerView. Either inflate
 * overload builds the tree, and bind casts the root and finds the player view once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.media3.ui.PlayerView;
import app.tfs.R;

/**
 * Views of layout/activity_video_player, found by id.
 */
public final class PlayerViewBinding {
    private final FrameLayout rootView;
    public final PlayerView playerView;

    private PlayerViewBinding(FrameLayout rootView) {
        this.rootView = rootView;
        playerView = rootView.findViewById(R.id.playerView);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent the inflater has nothing to build layout params from, so the root's own
     * layout attributes are not applied and the root comes back unattached.
     */
    public static PlayerViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PlayerViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_video_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PlayerViewBinding bind(View rootView) {
        return new PlayerViewBinding((FrameLayout) rootView);
    }
}
