/*
 * Read-only view of a content entry that the header items render, plus callbacks for item and menu
 * clicks.
 */
package app.header;

import app.tfs.model.TfsPhoto;

public interface ContentItem {
    TfsPhoto getImage();

    String getIdentifier();

    Long getId();

    String getType();

    String getTitle();

    String getSubtitle();

    String getDownloadStatus();

    interface ItemListener {
        void onItemMenuClick(ContentItem item, int position);

        void onItemClick(ContentItem item, int position);
    }
}
