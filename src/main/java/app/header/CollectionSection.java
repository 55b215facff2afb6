/*
 * Builds and drives one strip of content tiles inside a larger list, laid out as a horizontal grid
 * or a vertical list. configureColumns sets the layout mode, tile type and column width.
 * showLoadingPlaceholders and setItems then fill the section's own ItemListAdapter with skeletons
 * or real tiles and rebind the holders that still show this section. bindSection attaches that
 * inner adapter to a holder's RecyclerView, building a new layout manager only when the adapter
 * changes and carrying the scroll state across. configureColumns should run before the fill calls,
 * since they read contentType and columnWidth.
 */
package app.header;

import viewholder.BaseItemViewHolder;
import viewholder.BoundHolderList;

import util.ContentFilter;
import util.FilterUtils;

import recycler.ItemListAdapter;

import android.content.Context;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;
import app.tfs.adapter.BaseItemAdapter;

import databinding.CollectionSectionBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled row of media tiles that owns its inner ItemListAdapter. Every holder that binds this
 * section is kept in boundHolders and bound again whenever the items or the loading state change.
 */
public class CollectionSection extends BaseItemAdapter {
    public static class CollectionSectionHolder extends BaseItemViewHolder {

        private final CollectionSectionBinding binding;
        /** The section this holder shows now; a recycled holder stops following the one before. */
        private CollectionSection section;

        public CollectionSectionHolder(View itemView, ItemListAdapter adapter, boolean stickyHeader) {
            super(itemView, adapter, stickyHeader);
            binding = CollectionSectionBinding.bind(itemView);
        }

        /**
         * Title and more button are set first, then overridden at the end when the inner adapter
         * is empty, so an empty section shows neither. With items present, the more button follows
         * clickListener alone, even when hideTitle is set.
         */
        private void bindSection(CollectionSection item, ItemListAdapter adapter) {
            if (item.hideTitle) {
                binding.title.setVisibility(View.GONE);
                binding.moreButton.setVisibility(View.GONE);
            } else {
                binding.title.setVisibility(View.VISIBLE);
                binding.title.setText(item.title);

                binding.moreButton.setVisibility(item.clickListener == null ? View.GONE : View.VISIBLE);
                binding.moreButton.setOnClickListener(item.clickListener);
            }

            // A new layout manager is made only when this RecyclerView is not already showing the
            // adapter. Rebinding the same holder for a data change therefore keeps its layout and
            // scroll position.
            if (binding.recyclerView.getAdapter() != adapter) {
                LinearLayoutManager layoutManager;
                // Mode 0 builds a horizontal grid with spanCount rows, and any other mode builds a
                // vertical list.
                if (item.layoutMode == 0) {
                    layoutManager = new GridLayoutManager(binding.getRoot().getContext(), item.spanCount, RecyclerView.HORIZONTAL, false);
                } else {
                    layoutManager = new LinearLayoutManager(binding.getRoot().getContext());
                }

                // Carry the scroll position over from the previous layout manager
                if (item.layoutManager != null) {
                    // The state comes from the manager the section used last, so the same scroll
                    // offset shows when the section lands in another holder.
                    layoutManager.onRestoreInstanceState(item.layoutManager.onSaveInstanceState());
                }

                // Stored on the section rather than the holder, so whichever holder shows it next
                // can restore from it.
                item.layoutManager = layoutManager;
                binding.recyclerView.setLayoutManager(layoutManager);
                binding.recyclerView.setAdapter(adapter);
            }

            if (item.loading) {
                binding.shimmerLayout.showShimmer(true);
                binding.shimmerLayout.startShimmer();
            } else {
                binding.shimmerLayout.hideShimmer();
            }

            if (adapter.getItemCount() == 0) {
                binding.title.setVisibility(View.GONE);
                binding.moreButton.setVisibility(View.GONE);
            } else {
                binding.title.setVisibility(item.hideTitle ? View.GONE : View.VISIBLE);
                binding.moreButton.setVisibility(item.clickListener == null ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Records the section so that later pushes from setItems or showLoadingPlaceholders can
         * tell whether this holder still shows it.
         */
        public void bind(int position, CollectionSection item) {
            section = item;
            bindSection(item, item.adapter);
        }

    }

    /**
     * Holders that have bound this section. setItems and showLoadingPlaceholders push new state to
     * each of them that still shows it.
     */
    private final BoundHolderList boundHolders = new BoundHolderList();
    /**
     * Handed to every tile for clicks and long presses.
     */
    private final ContentItem.ItemListener itemListener;
    /**
     * The only input to hashCode and therefore to equality.
     */
    private final String identifier;
    private String title;
    private ItemListAdapter adapter;
    /**
     * The last non-empty list that passed the filter. A null or empty update leaves it unchanged.
     */
    private ArrayList items;

    private ContentFilter filter;
    private View.OnClickListener clickListener;
    private LinearLayoutManager layoutManager;
    private int spanCount;
    /**
     * -1 means no fixed width, so tiles keep their layout width.
     */
    private int columnWidth = -1;
    /**
     * True from showLoadingPlaceholders until the next setItems.
     */
    private boolean loading;
    private final boolean isVideo;

    public CollectionSection(String title, String identifier, String type, ContentItem.ItemListener itemListener) {
        this.title = title;
        this.identifier = identifier;
        this.itemListener = itemListener;
        this.type = type;
        isVideo = "video".equals(type);
    }

    private int layoutMode;
    private int contentType;

    /**
     * Widths apply only in mode 0, where contentType 0 uses a separate dimension for video
     * sections. Types 3 and unlisted values leave columnWidth as it was, and any other mode resets
     * it to -1.
     */
    public CollectionSection configureColumns(Context context, int layoutMode, int contentType) {
        this.layoutMode = layoutMode;
        this.contentType = contentType;

        if (layoutMode == 0) {
            switch (contentType) {
                case 0: {
                    setColumnWidth(isVideo ? context.getResources().getDimensionPixelSize(AppResources.Dimen.contentLayoutSquareColumnWidthVideo) : context.getResources().getDimensionPixelSize(AppResources.Dimen.contentLayoutSquareColumnWidth));
                    break;
                }

                case 1: {
                    setColumnWidth(context.getResources().getDimensionPixelSize(AppResources.Dimen.contentLayoutRoundColumnWidth));
                    break;
                }

                case 2: {
                    setColumnWidth(context.getResources().getDimensionPixelSize(AppResources.Dimen.contentLayoutListColumnWidth));
                    break;
                }

                case 4: {
                    setColumnWidth(context.getResources().getDimensionPixelSize(AppResources.Dimen.contentLayoutBannerSmallWidth));
                    break;
                }
            }
        } else {
            setColumnWidth(-1);
        }

        return this;
    }

    /**
     * The holder is recorded on every bind, and payloads are ignored.
     */
    public void bindHolder(ItemListAdapter adapter, CollectionSectionHolder holder, int position, List payloads) {
        holder.bind(position, this);
        boundHolders.add(holder);
    }

    /**
     * Skips holders that were recycled to another section. This method and bindLoading both redraw
     * the whole section from its current state.
     */
    private void bindWithData(CollectionSectionHolder holder) {
        if (holder.section == this) {
            holder.bindSection(this, adapter);
        }
    }

    private void bindLoading(CollectionSectionHolder holder) {
        if (holder.section == this) {
            holder.bindSection(this, adapter);
        }
    }

    private CollectionSection setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
        return this;
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolder(adapter, (CollectionSectionHolder) holder, position, payloads);
    }

    /**
     * If placeholders are still showing, they are replaced with an empty list and loading is
     * cleared. That hides the shimmer and, with no items, the title and more button.
     */
    public void reloadIfLoading() {
        if (loading) {
            setItems(null);
        }
    }

    /**
     * Builds six skeleton tiles sized by the current contentType and columnWidth, with wide
     * skeletons for video sections. The adapter is created on first use and updated afterwards, so
     * a bound RecyclerView keeps the same adapter instance.
     */
    public CollectionSection showLoadingPlaceholders() {
        loading = true;
        ArrayList items = new ArrayList<>();
        for (int i = 0; i < 6; ++i) {
            SkeletonItem skeletonItem = new SkeletonItem(contentType, i).setColumnWidth(columnWidth);
            if ("video".equals(type)) {
                skeletonItem.setWideAspect(true);
            }
            items.add(skeletonItem);
        }

        if (adapter == null) {
            adapter = new ItemListAdapter(items, null, true);
        } else {
            adapter.updateDataSet(items);
        }
        boundHolders.forEach((Consumer<CollectionSectionHolder>) this::bindLoading);
        return this;
    }

    public void updateItems(ArrayList<? extends ContentItem> items) {
        // Null and empty both go to setItems(null), which renders an empty section.
        if (items == null || items.size() == 0) {
            setItems(null);
        } else {
            setItems(items);
        }
    }

    public CollectionSection setItems(ArrayList<? extends ContentItem> items) {
        // Clearing loading first means the bind at the end hides the shimmer.
        loading = false;
        ArrayList newItems = new ArrayList<>();

        // The filter runs before the emptiness check, so a list filtered down to nothing also
        // yields an empty section.
        if (filter != null) {
            items = FilterUtils.applyFilter(items, filter);
        }

        if (items != null && items.size() > 0) {
            this.items = items;
            // index is the position within the filtered list and goes to each tile for click
            // callbacks and identity. For example, the third tile gets index 2.
            int index = 0;
            for (ContentItem item : items) {
                // Any content type other than 1-4 falls back to square tiles
                switch (contentType) {
                    default: {
                        newItems.add(new SquarePhotoItem(item, index, itemListener).setColumnWidth(columnWidth));
                        break;
                    }

                    case 1: {
                        newItems.add(new RoundItem(item, index, itemListener).setColumnWidth(columnWidth));
                        break;
                    }

                    case 2: {
                        newItems.add(new ListTileItem(item, index, itemListener).setColumnWidth(columnWidth));
                        break;
                    }

                    case 3: {
                        // Banners are the only tiles built without a column width.
                        newItems.add(new BannerItem(item, index, itemListener));
                        break;
                    }

                    case 4: {
                        newItems.add(new SmallBannerItem(item, index, itemListener).withColumnWidth(columnWidth));
                        break;
                    }
                }

                index++;
            }
        }

        // Uses the same create-or-update step as the loading path, so the adapter instance already
        // attached to holders stays in place.
        if (adapter == null) {
            adapter = new ItemListAdapter(newItems, null, true);
        } else {
            adapter.updateDataSet(newItems);
        }
        boundHolders.forEach((Consumer<CollectionSectionHolder>) this::bindWithData);

        return this;
    }

    private final String type;

    /**
     * The number of rows in the horizontal grid. bindSection reads it when it builds a
     * GridLayoutManager.
     */
    public CollectionSection setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    private boolean hideTitle;

    public CollectionSection setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
        return this;
    }

    public CollectionSection setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public CollectionSectionHolder createHolder(View view, ItemListAdapter adapter) {
        return new CollectionSectionHolder(view, adapter, false);
    }

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.content_collection_section;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality by identifier hash means the outer adapter treats sections with the same
        // identifier as one item, whatever their contents.
        return obj instanceof CollectionSection && obj.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }
}
