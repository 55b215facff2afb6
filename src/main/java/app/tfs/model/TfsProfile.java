/*
 * Represents a user profile from JSON, with an optional PIN, an offline-day limit and
 * per-media-type permissions, shown through the ContentItem interface. The title is the name and
 * the type is the fixed string profile. getImage builds its photo lazily and caches it in a
 * transient field, which Gson leaves out, so a deserialized profile rebuilds the photo on first
 * use.
 */
package app.tfs.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.File;

import app.header.ContentItem;
import app.header.ItemKeys;
import app.download.AppDownloadManager;
import app.tfs.menu.AppUtil;

@Keep
public class TfsProfile implements ContentItem {

    @SerializedName("id") public Long id;
    @SerializedName("user_id") public Long user_id;
    @SerializedName("name") public String name;
    @SerializedName("img") public String img;
    @SerializedName("pin_required") public Boolean pin_required;
    @SerializedName("pin") @Nullable public String pin;
    @SerializedName("email") @Nullable public String email;
    @SerializedName("max_offline_days") @Nullable public Integer max_offline_days;

    @SerializedName("allowed") @Nullable public ProfileAllowedMap allowed;

    private transient TfsPhoto tfsPhoto;

    /**
     * Each flag is a nullable Boolean, so a missing key stays null rather than false.
     */
    @Keep public static class ProfileAllowedMap {
        @SerializedName("video") public Boolean video;
        @SerializedName("music") public Boolean music;
        @SerializedName("podcast") public Boolean podcast;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    @NonNull
    public String getIdentifier() {
        return ItemKeys.getItemKey(this);
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getType() {
        return "profile";
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public TfsPhoto getImage() {
        if (tfsPhoto == null && img != null) {
            // The img URL goes into the large slot, which the other size getters fall back to.
            // When img is null nothing is cached and null is returned.
            File f = AppDownloadManager.INSTANCE.getProfileImageFile(AppUtil.applicationContext, this);
            tfsPhoto = new TfsPhoto(null, null, img, null, f);
        }
        return tfsPhoto;
    }

    @Nullable
    @Override
    public String getDownloadStatus() {
        return ItemKeys.getDownloadStatus(this);
    }
}
