/*
 * Supplies loading skeleton rows for a recycler list. A numeric type picks the layout, and
 * optional settings shape the view. All work happens when the holder is created, where the column
 * width, the number of visible placeholder rows and the image aspect are applied. Binding does
 * nothing, and no image is ever requested.
 */
package app.header;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.zenrirex.widget.AspectRatioImageView;

import java.util.List;

import app.tfs.menu.AppUtil;

import recycler.ItemListAdapter;

import viewholder.BaseItemViewHolder;

public class SkeletonItem extends TileItem {

    /**
     * Picks the layout in getLayoutRes. It also decides whether the row-count and aspect settings
     * apply.
     */
    private final int skeletonType;
    /**
     * Used only in hashCode and equals, so skeletons of one type can be told apart.
     */
    private final int skeletonVariant;
    /**
     * Null means every placeholder row in a group skeleton stays visible.
     */
    private Long visibleCount;
    private int columnWidth = -1;
    private boolean wideAspect;

    public SkeletonItem(int type, int variant) {
        skeletonType = type;
        skeletonVariant = variant;
    }

    public void bindItem(ItemListAdapter adapter, SkeletonHolder holder, int position, List<Object> payloads) {
    }

    @Override
    public SkeletonHolder createHolder(View itemView, ItemListAdapter adapter) {
        return new SkeletonHolder(itemView, adapter, false, this);
    }

    public SkeletonItem setWideAspect(boolean wideAspect) {
        this.wideAspect = wideAspect;
        return this;
    }

    public SkeletonItem setColumnWidth(int width) {
        columnWidth = width;
        return this;
    }

    public SkeletonItem setVisibleCount(Long count) {
        visibleCount = count;
        return this;
    }

    @Override
    public int getLayoutRes() {
        // Types 0, 1, 3, 4, 100 and 101 map to specific skeleton layouts. Type 2 and any other
        // value fall through to the single list skeleton.
        switch (skeletonType) {
            case 0:
                return AppResources.Layout.content_layout_square_skel;
            case 1:
                return AppResources.Layout.content_layout_round_skel;
            case 3:
                return AppResources.Layout.content_layout_banner_skel;
            case 4:
                return AppResources.Layout.content_layout_banner_small_skel;
            case 100:
                return AppResources.Layout.content_layout_list_skel_group;
            case 101:
                return AppResources.Layout.content_layout_nav_list_skel_group;
            default:
                return AppResources.Layout.content_layout_list_skel;
        }
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof SkeletonItem && object.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Built only from the type and variant, so two skeletons that differ only in count, width
        // or aspect are equal.
        return ("Skel_" + skeletonType + "_" + skeletonVariant).hashCode();
    }

    @Override
    public RequestBuilder buildRequest(Context context, RequestManager glide) {
        return null;
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        bindItem(adapter, (SkeletonHolder) holder, position, payloads);
    }

    public static class SkeletonHolder extends BaseItemViewHolder {
        /**
         * The settings are read once here, when the view is created. A holder reused for a
         * different skeleton keeps them.
         */
        public SkeletonHolder(View itemView, ItemListAdapter adapter, boolean stickyHeader, SkeletonItem item) {
            super(itemView, adapter, stickyHeader);

            if (item.columnWidth != -1) {
                AppUtil.setViewWidth(itemView, item.columnWidth);
            }

            // Hide placeholder rows beyond the expected number of entries
            if ((item.skeletonType == 100 || item.skeletonType == 101) && item.visibleCount != null && item.visibleCount < 6) {
                LinearLayout list = itemView.findViewById(AppResources.Id.linearLayout);
                if (list != null) {
                    for (int ix = 0; ix < list.getChildCount(); ix++) {
                        if (ix >= item.visibleCount) {
                            list.getChildAt(ix).setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Only the square skeleton, type 0, has its image aspect set. It is 450:253 when
            // wideAspect is set and 1:1 otherwise.
            if (item.skeletonType == 0) {
                AspectRatioImageView imageView = itemView.findViewById(AppResources.Id.ivImage);
                if (imageView != null) {
                    if (item.wideAspect) {
                        imageView.setAspectRatio(450, 253, true);
                    } else {
                        imageView.setAspectRatio(1, 1, true);
                    }
                }
            }
        }
    }
}
