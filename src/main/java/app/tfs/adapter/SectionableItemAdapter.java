package app.tfs.adapter;

import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * An item adapter tied to a HeaderItemAdapter, which can be read and replaced.
 */
public interface SectionableItemAdapter
        extends ItemAdapter, ISectionable<FlexibleViewHolder, HeaderItemAdapter> {
    HeaderItemAdapter getHeader();
    void setHeader(HeaderItemAdapter header);
}
