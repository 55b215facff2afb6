/*
 * Gson reads the single playlist tile from the playlist key; it stays null if the reply lacks it.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;
import app.tfs.model.TfsTile;
import com.google.gson.annotations.SerializedName;

/**
 * A playlist with its contents.
 */
@Keep
public class PlaylistLandingResponse {
    @SerializedName("playlist") public TfsTile playlist;

    public PlaylistLandingResponse() {
    }
}
