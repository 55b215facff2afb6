/*
 * Shows a header row with previous and next buttons that report to a ShuffleActionListener. The
 * holder wires both buttons to the item it was created from and shows them only while shuffleCount
 * is positive. bindItem reapplies that visibility on each bind, and setShuffleCount stores a new
 * count and pushes it to holders through applyToHolders. Equality compares hash codes of the
 * layout id plus the title, so the count never affects it.
 */
package app.header;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import databinding.PlayShuffleBinding;

import sections.BaseHeaderItem;

import viewholder.BaseItemViewHolder;

import recycler.ItemListAdapter;

import java.util.List;

public class PlayShuffleHeaderItem extends BaseHeaderItem<PlayShuffleHeaderItem.PlayShuffleViewHolder> {

	private final String title;
	private int shuffleCount;
	private final ShuffleActionListener listener;

	public PlayShuffleHeaderItem(String title, int shuffleCount, ShuffleActionListener listener) {
		super();
		this.title = title;
		this.shuffleCount = shuffleCount;
		this.listener = listener;
	}


	public static class PlayShuffleViewHolder extends BaseItemViewHolder {

		private final PlayShuffleBinding binding;

		public PlayShuffleViewHolder(View view, ItemListAdapter adapter, PlayShuffleHeaderItem item, boolean stickyHeader) {
			super(view, adapter, stickyHeader);

			final PlayShuffleBinding binding = this.binding = PlayShuffleBinding.bind(view);

			// The lambdas capture the item given at creation, so clicks report to that item's
			// listener even if the holder is bound again later.
			binding.previousButton.setOnClickListener(v -> onPreviousClick(item, v));
			binding.nextButton.setOnClickListener(v -> onNextClick(item, v));
		}

		private static void onPreviousClick(PlayShuffleHeaderItem item, View v) {
			if (item.listener != null) {
				// Previous reports next as false and next reports it as true; both pass a count of
				// 0, and with a null listener a click does nothing.
				item.listener.onAction(false, 0);
			}
		}

		private static void onNextClick(PlayShuffleHeaderItem item, View v) {
			if (item.listener != null) {
				item.listener.onAction(true, 0);
			}
		}

		public void updateVisibility(PlayShuffleHeaderItem item) {
			// Both buttons follow one rule: they are visible when shuffleCount is above 0 and
			// gone, taking no layout space, at 0 or below.
			binding.previousButton.setVisibility(item.shuffleCount > 0 ? View.VISIBLE : View.GONE);
			binding.nextButton.setVisibility(item.shuffleCount > 0 ? View.VISIBLE : View.GONE);
		}
	}

	private void updateHolder(PlayShuffleViewHolder holder) {
		holder.updateVisibility(this);
	}

	@Override
	public PlayShuffleViewHolder createHolder(View view, ItemListAdapter adapter) {
		return new PlayShuffleViewHolder(view, adapter, this, false);
	}

	protected void bindItem(ItemListAdapter adapter, PlayShuffleViewHolder holder, int position, List payloads) {

		holder.updateVisibility(this);
	}

	public void setShuffleCount(int count) {
		this.shuffleCount = count;

		// Without this, a holder already on screen would keep its old visibility until it is bound
		// again.
		applyToHolders(holder -> updateHolder(holder));
	}

	@Override
	public int getLayoutRes() {
		return app.tfs.AppResources.Layout.content_header_play_shuffle;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof PlayShuffleHeaderItem && o.hashCode() == hashCode());
	}

	@Override
	public int hashCode() {

		// The title is appended to the layout id as text, and shuffleCount is left out, so
		// changing the count keeps the item equal to its earlier self.
		return (getLayoutRes() + title).hashCode();
	}

	@Override
	protected void bindHeaderViewHolder(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
		// The cast assumes the holder came from createHolder on an item of this type.
		bindItem(adapter, (PlayShuffleViewHolder) holder, position, payloads);
	}

	public interface ShuffleActionListener {

		void onAction(boolean next, int count);

	}
}
