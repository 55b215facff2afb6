package app.tfs.adapter;

import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * An item adapter tied to an ExpandableGroup, which can be read and replaced.
 */
public interface ExpandableItemAdapter
        extends ItemAdapter, ISectionable<FlexibleViewHolder, ExpandableGroup> {
    ExpandableGroup getHeader();
    void setHeader(ExpandableGroup expandableGroup);
}
