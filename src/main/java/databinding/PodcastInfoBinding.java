/*
 * Holds the podcast info block: artist names, episode label and count, categories, and a
 * see-all-episodes button. Only bind is offered, so the caller inflates the layout and passes its
 * LinearLayout root.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.tfs.R;
import com.google.android.material.button.MaterialButton;

/**
 * Views of layout/content_layout_podcast_info, found by id.
 */
public final class PodcastInfoBinding {
    private final LinearLayout rootView;
    public final TextView tvArtistNames;
    public final TextView tvEpisodesLabel;
    public final TextView tvEpisodeCount;
    public final TextView tvCategories;
    public final MaterialButton btnSeeAllEpisodes;

    /**
     * Lookups run once here. A missing id leaves its field null, and a view of another type throws
     * ClassCastException.
     */
    private PodcastInfoBinding(LinearLayout rootView) {
        this.rootView = rootView;
        tvArtistNames = rootView.findViewById(R.id.tvArtistNames);
        tvEpisodesLabel = rootView.findViewById(R.id.tvEpisodesLabel);
        tvEpisodeCount = rootView.findViewById(R.id.tvEpisodeCount);
        tvCategories = rootView.findViewById(R.id.tvCategories);
        btnSeeAllEpisodes = rootView.findViewById(R.id.btnSeeAllEpisodes);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static PodcastInfoBinding bind(View rootView) {
        return new PodcastInfoBinding((LinearLayout) rootView);
    }
}
