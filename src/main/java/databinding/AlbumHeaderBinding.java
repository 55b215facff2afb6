/*
 * Binds the album header: cover and backdrop images, a title text and a title edit field, a header
 * content container and the play, shuffle, share and more buttons. There is no inflate; callers
 * inflate the header themselves and pass it to bind, whose root must be a FrameLayout.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.tfs.R;
import com.google.android.material.button.MaterialButton;

/**
 * Views of layout/content_header_album, found by id.
 */
public final class AlbumHeaderBinding {
    private final FrameLayout rootView;
    public final ImageView cover;
    public final ImageView backdrop;
    public final TextView title;
    public final TextView subtitle;
    public final EditText titleInput;
    public final LinearLayout headerContent;
    public final MaterialButton playButton;
    public final ImageButton shuffleButton;
    public final ImageButton shareButton;
    public final ImageButton moreButton;
    public final LinearLayout secondaryActions;

    private AlbumHeaderBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // Each view is looked up once here; findViewById searches the whole subtree, so views
        // nested in inner containers such as headerContent are found from the root as well.
        cover = rootView.findViewById(R.id.cover);
        backdrop = rootView.findViewById(R.id.backdrop);
        title = rootView.findViewById(R.id.title);
        subtitle = rootView.findViewById(R.id.subtitle);
        titleInput = rootView.findViewById(R.id.titleInput);
        headerContent = rootView.findViewById(R.id.headerContent);
        playButton = rootView.findViewById(R.id.playButton);
        shuffleButton = rootView.findViewById(R.id.shuffleButton);
        shareButton = rootView.findViewById(R.id.shareButton);
        moreButton = rootView.findViewById(R.id.moreButton);
        secondaryActions = rootView.findViewById(R.id.secondaryActions);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static AlbumHeaderBinding bind(View rootView) {
        return new AlbumHeaderBinding((FrameLayout) rootView);
    }
}
