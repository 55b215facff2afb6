/*
 * Shows a section title row that also labels the position for fast scrolling. createHolder builds
 * a FastScrollViewHolder flagged as a sticky header, which binds the view and applies the padding
 * and large-text options once at creation. bindItem sets the title on each bind. Equality compares
 * hash codes of the layout id concatenated with the title.
 */
package app.header;

import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import databinding.FastScrollHeaderBinding;

import viewholder.BaseItemViewHolder;

import app.tfs.adapter.DefaultItemAdapter;

import recycler.ItemListAdapter;

import java.util.List;

public class FastScrollHeaderItem extends DefaultItemAdapter {

	public static class FastScrollViewHolder extends BaseItemViewHolder {

		private final FastScrollHeaderBinding binding;

		public FastScrollViewHolder(View view, ItemListAdapter adapter, boolean stickyHeader, FastScrollHeaderItem item) {
			super(view, adapter, stickyHeader);

			final FastScrollHeaderBinding binding = this.binding = FastScrollHeaderBinding.bind(view);

			if (item.hasHorizontalPadding) {
				final int padding = binding.getRoot().getResources().getDimensionPixelSize(app.tfs.AppResources.Dimen.horizontal_padding_half);

				// The top padding is twice the others; for example, a half padding of 8 px gives
				// left 8, top 16, right 8 and bottom 8.
				binding.getRoot().setPadding(padding, 2 * padding, padding, padding);
			}

			if (item.largeText) {

				// The size is in scaled pixels, so it follows the user's font scale.
				binding.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			}
		}

		public void bind(FastScrollHeaderItem item) {

			binding.titleView.setText(item.title);
		}
	}

	public FastScrollHeaderItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	private final String title;

	private boolean hasHorizontalPadding;
	private boolean largeText;

	@Override
	public int getLayoutRes() {
		return app.tfs.AppResources.Layout.content_header_fast_scroll;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof FastScrollHeaderItem && o.hashCode() == hashCode());
	}

	@Override
	public int hashCode() {

		// Items with the same layout and the same title hash alike, and therefore count as equal.
		return (getLayoutRes() + title).hashCode();
	}

	@Override
	public String getPositionLabel(int position) {
		return getTitle();
	}

	@Override
	public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
		bindItem(adapter, (FastScrollViewHolder) holder, position, payloads);
	}

	public void bindItem(ItemListAdapter adapter, FastScrollViewHolder holder, int position, List payloads) {
		holder.bind(this);
	}

	@Override
	public FastScrollViewHolder createHolder(View view, ItemListAdapter adapter) {
		// True marks this holder as a sticky header, unlike the button item's holder.
		return new FastScrollViewHolder(view, adapter, true, this);
	}

}
