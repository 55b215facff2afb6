/*
 * Holds the views of one list tile: the title, subtitle, date, description, length, time-left and
 * rank texts; the image; the download-status and drag-handle icons; the menu and action buttons;
 * and their containers. Only bind is offered, so the caller inflates the layout itself and passes
 * its LinearLayout root.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.tfs.R;
import com.zenrirex.widget.AspectRatioImageView;
import com.zenrirex.widget.RxAwareView;

/**
 * Views of layout/content_layout_list, found by id.
 */
public final class ListTileBinding {
    private final LinearLayout rootView;
    public final TextView tvTitle;
    public final TextView tvSubtitle;
    public final TextView tvReleaseDate;
    public final TextView tvDescription;
    public final TextView tvLength;
    public final TextView tvTimeLeft;
    public final TextView tvRank;
    public final AspectRatioImageView ivImage;
    public final ImageView ivDownloadStatus;
    public final ImageView ivDragHandle;
    public final FrameLayout imageContainer;
    public final LinearLayout layoutDetails;
    public final ImageButton btnMenu;
    public final ImageButton btnAction;
    public final FrameLayout downloadStatusContainer;
    public final RxAwareView rxAwareView;

    /**
     * All sixteen lookups run once, when the binding is created, so keeping the binding avoids
     * repeating them. Any id absent from the inflated tree leaves its field null rather than
     * failing.
     */
    private ListTileBinding(LinearLayout rootView) {
        this.rootView = rootView;
        tvTitle = rootView.findViewById(R.id.tvTitle);
        tvSubtitle = rootView.findViewById(R.id.tvSubtitle);
        tvReleaseDate = rootView.findViewById(R.id.tvReleaseDate);
        tvDescription = rootView.findViewById(R.id.tvDescription);
        tvLength = rootView.findViewById(R.id.tvLength);
        tvTimeLeft = rootView.findViewById(R.id.tvTimeLeft);
        tvRank = rootView.findViewById(R.id.tvRank);
        // ivImage and rxAwareView have types from com.zenrirex.widget, and each assignment casts
        // the found view, so a plain view with either id throws ClassCastException.
        ivImage = rootView.findViewById(R.id.ivImage);
        ivDownloadStatus = rootView.findViewById(R.id.ivDownloadStatus);
        ivDragHandle = rootView.findViewById(R.id.ivDragHandle);
        imageContainer = rootView.findViewById(R.id.imageContainer);
        layoutDetails = rootView.findViewById(R.id.layoutDetails);
        btnMenu = rootView.findViewById(R.id.btnMenu);
        btnAction = rootView.findViewById(R.id.btnAction);
        downloadStatusContainer = rootView.findViewById(R.id.downloadStatusContainer);
        rxAwareView = rootView.findViewById(R.id.rxAwareView);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ListTileBinding bind(View rootView) {
        return new ListTileBinding((LinearLayout) rootView);
    }
}
