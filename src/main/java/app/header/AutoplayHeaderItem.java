/*
 * Shows a header row with an autoplay switch. The item keeps a label and a check listener. Its
 * holder attaches that listener once at creation, and on each bind it syncs the switch to the
 * setting stored in AutoplayManager.
 */
package app.header;

import recycler.ItemListAdapter;

import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;
import app.tfs.media.AutoplayManager;
import databinding.AutoplayHeaderBinding;
import sections.BaseHeaderItem;
import viewholder.BaseItemViewHolder;

import java.util.List;

public class AutoplayHeaderItem extends BaseHeaderItem {

    private final CompoundButton.OnCheckedChangeListener listener;
    private String label;

    public AutoplayHeaderItem(String text, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        label = text;
        listener = onCheckedChangeListener;
    }

    @Override
    public AutoplayViewHolder createHolder(View view, ItemListAdapter adapter) {
        return new AutoplayViewHolder(view, adapter, false, this);
    }

    protected void bindItem(ItemListAdapter adapter, AutoplayViewHolder holder, int position, List payloads) {
        holder.bindView(this);
    }

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.content_header_autoplay;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AutoplayHeaderItem && obj.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Identity is the layout id joined with the label, so headers with the same label compare
        // equal.
        return (getLayoutRes() + label).hashCode();
    }

    @Override
    protected void bindHeaderViewHolder(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem(adapter, (AutoplayViewHolder) holder, position, payloads);
    }

    public static class AutoplayViewHolder extends BaseItemViewHolder {
        private final AutoplayHeaderBinding binding;

        public AutoplayViewHolder(View view, ItemListAdapter adapter, boolean stickyHeader, AutoplayHeaderItem autoplayHeaderItem) {
            super(view, adapter, stickyHeader);
            binding = AutoplayHeaderBinding.bind(view);
            // The listener is attached before any bind, so it is also called when bindView changes
            // the checked state in code.
            binding.autoplaySwitch.setOnCheckedChangeListener(autoplayHeaderItem.listener);
        }

        public void bindView(AutoplayHeaderItem autoplayHeaderItem) {
            boolean isAutoplayEnabled = AutoplayManager.INSTANCE.isAutoplayEnabled();
            // setChecked runs only when the stored setting differs from the switch, so a rebind
            // with no change doesn't fire the listener.
            if (isAutoplayEnabled != binding.autoplaySwitch.isChecked()) {
                binding.autoplaySwitch.setChecked(isAutoplayEnabled);
            }

        }

    }
}
