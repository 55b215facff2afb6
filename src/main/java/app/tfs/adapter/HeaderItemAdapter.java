package app.tfs.adapter;

import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A section header: the adapter shows it above the items whose header it is.
 */
public interface HeaderItemAdapter extends ItemAdapter, IHeader<FlexibleViewHolder> {
}
