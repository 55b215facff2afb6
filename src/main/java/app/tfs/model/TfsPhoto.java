/*
 * Holds up to three image URL sizes, a color string and an optional local file for one picture.
 * Each size getter returns its own URL when non-empty and otherwise falls back through the other
 * sizes, so every getter yields a URL if any size is set. getBest picks a size by whether the
 * resources flag the device as a tablet. The file getters check that the file still exists.
 */
package app.tfs.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.zenrirex.rblibv2.AppResources;

import java.io.File;

@SuppressWarnings({"WeakerAccess", "unused"})
@Keep
public class TfsPhoto {

    @SerializedName("small") private String small;
    @SerializedName("medium") private String medium;
    @SerializedName("large") private String large;
    @SerializedName("color") private String color;

    private File file;

    public TfsPhoto() {

    }

    public TfsPhoto(String small, String medium, String large, String color, File file) {
        this.small = small;
        this.medium = medium;
        this.large = large;
        this.color = color;
        this.file = file;
    }

    // Sets only the large URL; getSmall and getMedium still return it through their fallbacks.
    public TfsPhoto(String large, String color, File file) {
        this.large = large;
        this.color = color;
        this.file = file;
    }

    public String getColor() {
        return color;
    }

    public String getBest(Context c) {
        if (c == null) return getSmall();
        return c.getResources().getBoolean(AppResources.Bools.isTablet) ? getMedium() : getSmall();
    }

    @Nullable public String getSmall() {
        if (!TextUtils.isEmpty(small)) return small;
        if (!TextUtils.isEmpty(medium)) return medium;
        if (!TextUtils.isEmpty(large)) return large;
        return null;
    }

    @Nullable public String getMedium() {
        if (!TextUtils.isEmpty(medium)) return medium;
        if (!TextUtils.isEmpty(large)) return large;
        if (!TextUtils.isEmpty(small)) return small;
        return null;
    }

    @Nullable public String getLarge() {
        if (!TextUtils.isEmpty(large)) return large;
        if (!TextUtils.isEmpty(medium)) return medium;
        if (!TextUtils.isEmpty(small)) return small;
        return null;
    }

    @Nullable public File getFile() {
        // Drops the reference once the file is gone, so later calls return null even if a file
        // reappears at that path.
        if (file != null && !file.exists()) file = null;
        return file;
    }

    public boolean isOnlyFile() {
        return file != null && file.exists() && getSmall() == null;
    }


}
