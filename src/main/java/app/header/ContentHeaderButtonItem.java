/*
 * Shows a clickable header button in a recycler list. The item holds literal text or a text
 * resource, an optional icon, a click listener and a padding flag, set through chained setters
 * that return the item. createHolder builds a ButtonViewHolder that binds the view and applies the
 * padding once. On each bind, bindItem calls bind, which pushes the text, icon and listener onto
 * the button. Equality compares hash codes built from the layout id, the text resource and the
 * text.
 */
package app.header;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import databinding.ContentHeaderButtonBinding;

import viewholder.BaseItemViewHolder;

import app.tfs.adapter.BaseItemAdapter;

import recycler.ItemListAdapter;

import java.util.List;

public class ContentHeaderButtonItem extends BaseItemAdapter {

	public static class ButtonViewHolder extends BaseItemViewHolder {


		public ButtonViewHolder(View view, ItemListAdapter adapter, boolean stickyHeader, ContentHeaderButtonItem item) {
			super(view, adapter, stickyHeader);

			final ContentHeaderButtonBinding binding = this.binding = ContentHeaderButtonBinding.bind(view);

			// Padding is read only when the holder is created, so setExtraPadding has no effect on
			// an existing holder; the start and end padding are kept and only the top and bottom
			// change.
			if (item.extraPadding) {
				final int padding = binding.getRoot().getContext().getResources().getDimensionPixelSize(app.tfs.AppResources.Dimen.footer_button_vertical_padding);
				binding.getRoot().setPaddingRelative(binding.getRoot().getPaddingStart(), padding, binding.getRoot().getPaddingEnd(), padding);
			}
		}

		private final ContentHeaderButtonBinding binding;

		public void bind(ContentHeaderButtonItem item) {
			// Literal text takes priority over the resource; if neither is set (text null and
			// textRes -1), the button keeps whatever text it already had.
			if (item.text != null) {

				binding.button.setText(item.text);

			} else if (item.textRes > 0) {

				binding.button.setText(item.textRes);
			}

			if (item.iconRes > 0) {

				binding.button.setIconResource(item.iconRes);

			} else {

				// Clearing the icon keeps a reused view from showing an icon left over from an
				// earlier item.
				binding.button.setIcon(null);
			}

			binding.button.setOnClickListener(item.clickListener);
		}
	}

	public ContentHeaderButtonItem(String text) {
		this.text = text;
	}

	/**
	 * Text is null here, so bind falls through to the resource and hashCode appends the string
	 * null.
	 */
	public ContentHeaderButtonItem(int textRes) {
		this.text = null;
		this.textRes = textRes;
	}

	private final String text;

	/**
	 * -1 marks an unset resource; bind treats only values above zero as set.
	 */
	private int textRes = -1;
	private int iconRes = -1;

	private boolean extraPadding;

	private View.OnClickListener clickListener;

	@Override
	public ButtonViewHolder createHolder(View view, ItemListAdapter adapter) {
		return new ButtonViewHolder(view, adapter, false, this);
	}

	public ContentHeaderButtonItem setOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
		return this;
	}

	public ContentHeaderButtonItem setIconResource(int iconResource) {
		this.iconRes = iconResource;
		return this;
	}

	public ContentHeaderButtonItem setExtraPadding(boolean extraPadding) {
		this.extraPadding = extraPadding;
		return this;
	}

	@Override
	public int getLayoutRes() {
		return app.tfs.AppResources.Layout.content_header_button;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof ContentHeaderButtonItem && o.hashCode() == hashCode());
	}

	/**
	 * For example, a layout id of 10, a textRes of -1 and the text Play give the string 9Play, so
	 * two items are equal whenever their strings hash alike.
	 */
	@Override
	public int hashCode() {

		// The layout id and the text resource are added as numbers before the text is appended.
		return (getLayoutRes() + textRes + text).hashCode();
	}

	@Override
	public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
		// The cast assumes the holder was made by createHolder on an item of this type.
		bindItem(adapter, (ButtonViewHolder) holder, position, payloads);
	}

	public void bindItem(ItemListAdapter adapter, ButtonViewHolder holder, int position, List payloads) {
		holder.bind(this);
	}


}
