/*
 * Binds the artist header: a header image with an overlay view, the title, follow, following and
 * secondary buttons, and a tile container with a latest-release tile, all under a LinearLayout
 * root passed to bind.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.tfs.R;
import com.google.android.material.button.MaterialButton;

/**
 * Views of layout/content_header_artist, found by id.
 */
public final class ArtistHeaderBinding {
    private final LinearLayout rootView;
    public final ImageView headerImage;
    public final View headerOverlay;
    public final TextView title;
    public final MaterialButton followButton;
    public final MaterialButton followingButton;
    public final MaterialButton secondaryButton;
    public final FrameLayout tileContainer;
    public final ContentLayoutLatestReleaseBinding tile;

    private ArtistHeaderBinding(LinearLayout rootView) {
        this.rootView = rootView;
        headerImage = rootView.findViewById(R.id.headerImage);
        headerOverlay = rootView.findViewById(R.id.headerOverlay);
        title = rootView.findViewById(R.id.title);
        followButton = rootView.findViewById(R.id.followButton);
        followingButton = rootView.findViewById(R.id.followingButton);
        secondaryButton = rootView.findViewById(R.id.secondaryButton);
        tileContainer = rootView.findViewById(R.id.tileContainer);
        // The view with id tile is wrapped in ContentLayoutLatestReleaseBinding, so its inner
        // views are reached through tile rather than from this root.
        tile = ContentLayoutLatestReleaseBinding.bind(rootView.findViewById(R.id.tile));
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ArtistHeaderBinding bind(View rootView) {
        return new ArtistHeaderBinding((LinearLayout) rootView);
    }
}
