package app.tfs.web.responses;

import androidx.annotation.Keep;
import com.google.gson.annotations.SerializedName;

/**
 * Where to download one content item.
 */
@Keep
public class DownloadResponse {
    @SerializedName("id") public Long id;
    @SerializedName("url") public String url;

    public DownloadResponse() {
    }
}
