/*
 * Gives typed handles to the library screen's music and podcast lists with their refresh wrappers,
 * a tab row, the profile image, a video image, a search button and a coming-soon panel with its
 * text. inflate builds the tree, bind casts the root to LinearLayout, and the constructor performs
 * every lookup once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.tfs.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Views of layout/fragment_recycler_view_library, found by id.
 */
public final class LibraryBinding {
    private final LinearLayout rootView;
    public final ImageView profileImage;
    public final RecyclerView recyclerMusic;
    public final RecyclerView recyclerPodcast;
    public final SwipeRefreshLayout swipeRefreshMusic;
    public final SwipeRefreshLayout swipeRefreshPodcasts;
    public final ImageView imageViewVideo;
    public final TextView comingSoon;
    public final RelativeLayout relativeLayoutComingSoon;
    public final TabLayout mediaTabs;
    public final ImageButton searchButton;

    /**
     * All ten lookups happen here, so views only hidden or shown later are still found, but views
     * added to the tree after construction are not. A missing id leaves that field null.
     */
    private LibraryBinding(LinearLayout rootView) {
        this.rootView = rootView;
        profileImage = rootView.findViewById(R.id.profileImage);
        recyclerMusic = rootView.findViewById(R.id.recyclerMusic);
        recyclerPodcast = rootView.findViewById(R.id.recyclerPodcast);
        swipeRefreshMusic = rootView.findViewById(R.id.swipeRefreshMusic);
        swipeRefreshPodcasts = rootView.findViewById(R.id.swipeRefreshPodcasts);
        imageViewVideo = rootView.findViewById(R.id.imageViewVideo);
        comingSoon = rootView.findViewById(R.id.comingSoon);
        relativeLayoutComingSoon = rootView.findViewById(R.id.relativeLayoutComingSoon);
        mediaTabs = rootView.findViewById(R.id.mediaTabs);
        searchButton = rootView.findViewById(R.id.searchButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static LibraryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater uses parent only to create the root's layout params; the root joins parent
        // solely through the addView below.
        View root = inflater.inflate(R.layout.fragment_recycler_view_library, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LibraryBinding bind(View rootView) {
        return new LibraryBinding((LinearLayout) rootView);
    }
}
