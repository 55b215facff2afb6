/*
 * Shows a selectable profile row with a name and an avatar. The item holds a TfsProfile and an
 * optional click listener, which is attached straight to the row's root view on each bind.
 */
package app.header;

import recycler.ItemListAdapter;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tfs.AppResources;
import app.tfs.adapter.BaseItemAdapter;
import app.tfs.menu.AppUtil;
import app.tfs.menu.NetworkUtils;
import app.tfs.model.TfsPhoto;
import app.tfs.model.TfsProfile;
import viewholder.BaseItemViewHolder;
import databinding.SelectProfileBinding;

import com.bumptech.glide.Glide;

import java.util.List;

public class SelectProfileItem extends BaseItemAdapter {

    private final View.OnClickListener clickListener;
    private final TfsProfile profile;

    public SelectProfileItem(TfsProfile profile, View.OnClickListener clickListener) {
        this.profile = profile;
        this.clickListener = clickListener;
    }

    @Override
    public int getLayoutRes() {
        return AppResources.Layout.flex_item_select_profile;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SelectProfileItem && obj.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Identity is the layout id joined with the profile identifier, so two items for the same
        // profile are equal even with different listeners.
        return (getLayoutRes() + profile.getIdentifier()).hashCode();
    }

    @Override
    public void bindHolderWithPayloads(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem(adapter, (SelectProfileViewHolder) holder, position, payloads);
    }

    public void bindItem(ItemListAdapter adapter, SelectProfileViewHolder holder, int position, List payloads) {
        holder.bindView(position, this);
    }

    @Override
    public SelectProfileViewHolder createHolder(View view, ItemListAdapter adapter) {
        return new SelectProfileViewHolder(view, adapter, false);
    }

    public static class SelectProfileViewHolder extends BaseItemViewHolder {
        private final SelectProfileBinding binding;

        public SelectProfileViewHolder(View view, ItemListAdapter adapter, boolean stickyHeader) {
            super(view, adapter, stickyHeader);
            binding = SelectProfileBinding.bind(view);
        }

        public void bindView(int position, SelectProfileItem item) {
            binding.nameText.setText(item.profile.name);
            TfsPhoto image = item.profile.getImage();
            // Avatar source order: the local file when it exists and either the photo is file-only
            // or the network isn't metered, then the small remote URL, then the placeholder. The
            // same placeholder serves as both the loading image and the null fallback.
            if (image != null && image.getFile() != null && (image.isOnlyFile() || !NetworkUtils.NetworkState.isMetered())) {
                Glide.with(binding.avatar).load(image.getFile()).placeholder(AppResources.Drawable.placeholder_square).fallback(AppResources.Drawable.placeholder_square).into(binding.avatar);
            } else if (image != null && !TextUtils.isEmpty(image.getSmall())) {
                Glide.with(binding.avatar).load(AppUtil.toGlideUrl(image.getSmall())).placeholder(AppResources.Drawable.placeholder_square).fallback(AppResources.Drawable.placeholder_square).into(binding.avatar);
            } else {
                // Clearing cancels any request still running for this view, so a late load can't
                // replace the placeholder on a recycled row.
                Glide.with(binding.avatar).clear(binding.avatar);
                binding.avatar.setImageResource(AppResources.Drawable.placeholder_square);
            }
            // The listener is given the root view, not the item, so the profile can't be read from
            // the click itself.
            if (item.clickListener != null) {
                binding.getRoot().setOnClickListener(item.clickListener);
            } else {
                binding.getRoot().setOnClickListener(null);
            }
        }

    }
}
