/*
 * Maps a banner entry from JSON onto the ContentItem interface so it can sit among other content
 * items. It has no title or subtitle. Its identifier and download status come from ItemKeys, and
 * its image is built afresh on each call from either the single img URL or the three device-size
 * URLs.
 */
package app.tfs.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import app.header.ContentItem;
import app.header.ItemKeys;

@SuppressWarnings("unused")
@Keep
public class TfsBanner implements ContentItem {

    @SerializedName("id") public Long id;
    @SerializedName("content_type") public String content_type;
    @SerializedName("entity_id") public Integer entity_id;
    @SerializedName("entity_type") public String entity_type;
    @SerializedName("img")  public String img;
    @SerializedName("url") public String url;
    @SerializedName("type") public String type;
    @SerializedName("mobile") public String mobile;
    @SerializedName("tablet") public String tablet;
    @SerializedName("desktop") public String desktop;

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
        return null;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public TfsPhoto getImage() {
        // For example, img set with all three sizes null gives a photo with only the large URL; if
        // any size is set, img is ignored and mobile, tablet and desktop fill small, medium and
        // large.
        if (img != null && (mobile == null && tablet == null && desktop == null)) return new TfsPhoto(img, null, null);
        return new TfsPhoto(mobile, tablet, desktop, null, null);
    }

    @Nullable
    @Override
    public String getDownloadStatus() {
        return ItemKeys.getDownloadStatus(this);
    }

}
