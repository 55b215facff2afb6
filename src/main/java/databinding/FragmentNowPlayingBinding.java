/*
 * Builds or wraps the now-playing screen, a FrameLayout root holding a mini player and a full
 * player with artwork, transport buttons, a seek slider, a queue list and a lyrics view. inflate
 * creates the tree from one layout, optionally appends it to parent, and passes the root to bind.
 * bind casts the root to FrameLayout, and the private constructor performs one id lookup per
 * field, so callers read every child through final fields after that single pass. A field is null
 * when the layout has no view with its id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import app.tfs.R;
import app.tfs.widget.ScrollViewLyrics;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;

/**
 * Views of layout/fragment_now_playing, found by id.
 */
public final class FragmentNowPlayingBinding {
    /**
     * rootView is returned by getRoot and is the view that every lookup in the constructor
     * searches.
     */
    private final FrameLayout rootView;
    public final ConstraintLayout constraintLayout;
    public final MaterialCardView cardArtwork;
    /**
     * ivArtwork and ivMiniArtwork are distinct views found by different ids, so setting an image
     * on one does not update the other.
     */
    public final ImageView ivArtwork;
    public final ImageView ivMiniArtwork;
    /**
     * Play/pause appears twice, as the ImageView ivPlayPause and the MaterialButton btnPlayPause.
     * Each is its own view with its own id.
     */
    public final ImageView ivPlayPause;
    public final MaterialButton btnPlayPause;
    public final ImageButton btnNext;
    public final ImageButton btnPrevious;
    public final ImageButton btnRepeat;
    public final ImageButton btnShuffle;
    public final ImageButton btnSpeed;
    public final ImageButton btnStop;
    public final ImageButton btnQueue;
    public final ImageButton btnLyrics;
    public final ImageButton btnMore;
    public final ImageButton btnDescription;
    public final ImageButton btnCollapse;
    public final ImageButton btnBackToPlayer;
    /**
     * These container fields are LinearLayouts found by id. The cast happens at each assignment,
     * so if a container's type changes in the layout, the constructor fails with
     * ClassCastException.
     */
    public final LinearLayout controlsContainer;
    public final LinearLayout layoutCollapsed;
    public final LinearLayout layoutExpanded;
    public final LinearLayout layoutNextUp;
    public final LinearLayout miniPlayer;
    public final FrameLayout miniPlayerImageContainer;
    /**
     * miniPlayerView and playerView are two separate PlayerView instances. This binding attaches
     * no player to either.
     */
    public final PlayerView miniPlayerView;
    public final PlayerView playerView;
    public final LinearProgressIndicator progressIndicator;
    /**
     * rvLyrics is typed as the app's ScrollViewLyrics widget, not a RecyclerView; rvQueue is the
     * RecyclerView.
     */
    public final ScrollViewLyrics rvLyrics;
    public final RecyclerView rvQueue;
    /**
     * The binding sets no value range or listener on seekSlider; it only exposes the view.
     */
    public final Slider seekSlider;
    public final ShimmerFrameLayout shimmerLayout;
    public final TextView tvTitle;
    public final TextView tvArtist;
    public final TextView tvMiniTitle;
    public final TextView tvMiniArtist;
    public final TextView tvVideoTitle;
    public final TextView tvVideoArtist;
    public final TextView tvNextUpTitle;
    public final TextView tvPosition;
    public final TextView tvDuration;
    public final TextView tvPlaybackSecondaryText;
    public final TextView tvPlaybackStateInfo;

    /**
     * Looks up all 42 children of rootView in one pass, each by its own id. The order of the
     * lookups does not matter, because each is independent and none alters the tree.
     */
    private FragmentNowPlayingBinding(FrameLayout rootView) {
        this.rootView = rootView;
        constraintLayout = rootView.findViewById(R.id.constraintLayout);
        cardArtwork = rootView.findViewById(R.id.cardArtwork);
        ivArtwork = rootView.findViewById(R.id.ivArtwork);
        ivMiniArtwork = rootView.findViewById(R.id.ivMiniArtwork);
        ivPlayPause = rootView.findViewById(R.id.ivPlayPause);
        btnPlayPause = rootView.findViewById(R.id.btnPlayPause);
        btnNext = rootView.findViewById(R.id.btnNext);
        btnPrevious = rootView.findViewById(R.id.btnPrevious);
        btnRepeat = rootView.findViewById(R.id.btnRepeat);
        btnShuffle = rootView.findViewById(R.id.btnShuffle);
        btnSpeed = rootView.findViewById(R.id.btnSpeed);
        btnStop = rootView.findViewById(R.id.btnStop);
        btnQueue = rootView.findViewById(R.id.btnQueue);
        btnLyrics = rootView.findViewById(R.id.btnLyrics);
        btnMore = rootView.findViewById(R.id.btnMore);
        btnDescription = rootView.findViewById(R.id.btnDescription);
        btnCollapse = rootView.findViewById(R.id.btnCollapse);
        btnBackToPlayer = rootView.findViewById(R.id.btnBackToPlayer);
        controlsContainer = rootView.findViewById(R.id.controlsContainer);
        layoutCollapsed = rootView.findViewById(R.id.layoutCollapsed);
        layoutExpanded = rootView.findViewById(R.id.layoutExpanded);
        layoutNextUp = rootView.findViewById(R.id.layoutNextUp);
        miniPlayer = rootView.findViewById(R.id.miniPlayer);
        miniPlayerImageContainer = rootView.findViewById(R.id.miniPlayerImageContainer);
        miniPlayerView = rootView.findViewById(R.id.miniPlayerView);
        playerView = rootView.findViewById(R.id.playerView);
        progressIndicator = rootView.findViewById(R.id.progressIndicator);
        rvLyrics = rootView.findViewById(R.id.rvLyrics);
        rvQueue = rootView.findViewById(R.id.rvQueue);
        seekSlider = rootView.findViewById(R.id.seekSlider);
        shimmerLayout = rootView.findViewById(R.id.shimmerLayout);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        tvArtist = rootView.findViewById(R.id.tvArtist);
        tvMiniTitle = rootView.findViewById(R.id.tvMiniTitle);
        tvMiniArtist = rootView.findViewById(R.id.tvMiniArtist);
        tvVideoTitle = rootView.findViewById(R.id.tvVideoTitle);
        tvVideoArtist = rootView.findViewById(R.id.tvVideoArtist);
        tvNextUpTitle = rootView.findViewById(R.id.tvNextUpTitle);
        tvPosition = rootView.findViewById(R.id.tvPosition);
        tvDuration = rootView.findViewById(R.id.tvDuration);
        tvPlaybackSecondaryText = rootView.findViewById(R.id.tvPlaybackSecondaryText);
        tvPlaybackStateInfo = rootView.findViewById(R.id.tvPlaybackStateInfo);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentNowPlayingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent is used only for layout params here. With attachToParent true, addView appends
        // the root as parent's last child, and a null parent then throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_now_playing, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The cast requires a FrameLayout root. Any other root type throws ClassCastException before
     * any child lookup runs.
     */
    public static FragmentNowPlayingBinding bind(View rootView) {
        return new FragmentNowPlayingBinding((FrameLayout) rootView);
    }
}
