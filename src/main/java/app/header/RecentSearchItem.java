/*
 * Builds a recent-searches section. toRecentSearchItems puts a text header first and then one row
 * per query, with all rows sharing one listener. Tapping a row reports onSearchSelected, and its
 * remove button reports onSearchRemoved, each with that row's query. With a null listener the row
 * gets no click handlers.
 */
package app.header;

import recycler.ItemListAdapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;
import app.tfs.adapter.BaseItemAdapter;
import viewholder.BaseItemViewHolder;
import databinding.RecentSearchBinding;

import java.util.ArrayList;
import java.util.List;

public class RecentSearchItem extends BaseItemAdapter {

    private final RecentSearchListener listener;
    private final String query;

    /**
     * The result holds one more item than there are queries, so an empty list still yields the
     * header alone.
     */
    public static ArrayList toRecentSearchItems(ArrayList<String> list, RecentSearchListener listener) {
        ArrayList items = new ArrayList();
        items.add(new TextHeaderItem(AppResources.Strings.recent_searches));
        for (String query : list) {
            items.add(new RecentSearchItem(query, listener));
        }
        return items;
    }

    public RecentSearchItem(String text, RecentSearchListener searchListener) {
        query = text;
        listener = searchListener;
    }

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.flex_item_recent_search;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RecentSearchItem && obj.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Identity is the layout id joined with the query, so duplicate queries produce equal
        // items.
        return (getLayoutRes() + query).hashCode();
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem(adapter, (RecentSearchViewHolder) holder, position, payloads);
    }

    public void bindItem(ItemListAdapter adapter, RecentSearchViewHolder holder, int position, List payloads) {
        holder.bindView(position, this);
    }

    @Override
    public RecentSearchViewHolder createHolder(View view, ItemListAdapter adapter) {
        return new RecentSearchViewHolder(view, adapter, false);
    }


    public static class RecentSearchViewHolder extends BaseItemViewHolder {
        private final RecentSearchBinding binding;

        public RecentSearchViewHolder(View view, ItemListAdapter adapter, boolean stickyHeader) {
            super(view, adapter, stickyHeader);
            binding = RecentSearchBinding.bind(view);
        }

        private static void onSearchClicked(RecentSearchItem item, View view) {
            item.listener.onSearchSelected(item.query);
        }

        private static void onRemoveClicked(RecentSearchItem item, View view) {
            item.listener.onSearchRemoved(item.query);
        }

        public void bindView(int position, RecentSearchItem recentSearchItem) {
            binding.queryText.setText(recentSearchItem.query);
            // Handlers are set only when a listener exists, because the click methods call it
            // without a null check. The early return skips the reset below.
            if (recentSearchItem.listener != null) {
                binding.container.setOnClickListener(v -> onSearchClicked(recentSearchItem, v));
                binding.removeButton.setOnClickListener(v -> onRemoveClicked(recentSearchItem, v));
                return;
            }
            // With no listener both handlers are cleared, so a recycled view can't report a
            // previous query. Only the container is marked non-clickable.
            binding.container.setOnClickListener(null);
            binding.removeButton.setOnClickListener(null);
            binding.container.setClickable(false);
        }

    }

    public interface RecentSearchListener {
        void onSearchRemoved(String query);
        void onSearchSelected(String query);
    }

}
