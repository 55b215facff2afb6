/*
 * Builds the podcast information block: the artist names, the episode count with a button to see
 * all episodes, and a list of categories. The adapter creates a PodcastInfoHolder and calls
 * bindHolderWithPayloads, which leads to bindData. The podcast and the button listener are fixed
 * when the item is built.
 */
package app.header;

import app.tfs.adapter.BaseItemAdapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;
import app.tfs.model.TfsTile;

import util.ListUtils;

import databinding.PodcastInfoBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.tfs.menu.PlaceholderTemplate;

import recycler.ItemListAdapter;

import viewholder.BaseItemViewHolder;

public class PodcastInfoItem extends BaseItemAdapter {

    private final TfsTile podcast;
    private final View.OnClickListener clickListener;

    public PodcastInfoItem(TfsTile podcast, View.OnClickListener onClickListener) {
        this.podcast = podcast;
        clickListener = onClickListener;
    }

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.content_layout_podcast_info;
    }

    @Override
    public boolean equals(Object object) {
        // Two items are equal when their hash codes match. That makes two items for the same
        // podcast identifier equal, whatever listener each one holds.
        return object instanceof PodcastInfoItem && object.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Joins the layout id and the podcast identifier into one string, then hashes that string.
        return (getLayoutRes() + podcast.getIdentifier()).hashCode();
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        bindItem(adapter, (PodcastInfoHolder) holder, position, payloads);
    }

    public void bindItem(ItemListAdapter adapter, PodcastInfoHolder holder, int position, List<Object> payloads) {
        holder.bindData(position, this);
    }

    @Override
    public PodcastInfoHolder createHolder(View itemView, ItemListAdapter adapter) {
        return new PodcastInfoHolder(itemView, adapter, false, this);
    }

    public static class PodcastInfoHolder extends BaseItemViewHolder {

        private final PodcastInfoBinding binding;

        public PodcastInfoHolder(View itemView, ItemListAdapter adapter, boolean stickyHeader, PodcastInfoItem item) {
            super(itemView, adapter, stickyHeader);
            binding = PodcastInfoBinding.bind(itemView);
        }

        /**
         * Fills every view on each call, so a recycled holder shows nothing left over from an
         * earlier podcast.
         */
        public void bindData(int position, PodcastInfoItem item) {

            binding.tvArtistNames.setText(item.podcast.getArtistNames());

            // The podcast's length field is shown as the number of episodes. When it is null, the
            // label, the count and the button are all hidden.
            if (item.podcast.length != null) {
                binding.tvEpisodesLabel.setVisibility(View.VISIBLE);
                binding.tvEpisodeCount.setVisibility(View.VISIBLE);
                binding.btnSeeAllEpisodes.setVisibility(View.VISIBLE);

                // For example, a length of 12 shows "12", and the button text comes from the
                // template with "X" replaced by "12".
                String episodes = String.format(Locale.getDefault(), "%d", item.podcast.length);
                binding.tvEpisodeCount.setText(episodes);
                binding.btnSeeAllEpisodes.setOnClickListener(item.clickListener);

                binding.btnSeeAllEpisodes.setText(new PlaceholderTemplate(binding.getRoot().getContext(), AppResources.Strings.see_all_x_episodes)
                        .addPlaceholder("X", episodes)
                        .render());
            } else {
                binding.tvEpisodesLabel.setVisibility(View.GONE);
                binding.tvEpisodeCount.setVisibility(View.GONE);
                binding.btnSeeAllEpisodes.setVisibility(View.GONE);
            }

            // Collects the title of each category tile in order. A null category list gives an
            // empty list.
            List<String> categories = new ArrayList<>();
            if (item.podcast.categories != null) {
                for (TfsTile category : item.podcast.categories) {
                    categories.add(category.getTitle());
                }
            }
            binding.tvCategories.setText(ListUtils.join(categories, ", "));
        }
    }
}
