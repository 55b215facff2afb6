/*
 * Adds a section header to recycler items, so that a fast scroller can label any position with the
 * title of the header it belongs to. The adapter sets the header through setHeader, and
 * getPositionLabel reads it back, falling back to the default label when no header has been set.
 */
package app.header;

import app.tfs.adapter.BaseItemAdapter;
import app.tfs.adapter.HeaderItemAdapter;
import app.tfs.adapter.SectionableItemAdapter;

import provider.ViewProviders;

public abstract class TileItem extends BaseItemAdapter implements SectionableItemAdapter, ViewProviders.ImageRequestProvider {

    private FastScrollHeaderItem headerItem;

    @Override
    public String getPositionLabel(int position) {
        // Gives the header's title when a header is set, and otherwise the label from the
        // superclass.
        return headerItem != null ? headerItem.getTitle() : super.getPositionLabel(position);
    }

    @Override
    public void setHeader(HeaderItemAdapter headerItem) {
        // Only FastScrollHeaderItem headers are accepted. Any other HeaderItemAdapter fails the cast.
        setHeaderItem((FastScrollHeaderItem) headerItem);
    }

    @Override
    public FastScrollHeaderItem getHeader() {
        return headerItem;
    }

    public void setHeaderItem(FastScrollHeaderItem headerItem) {
        this.headerItem = headerItem;
    }
}
