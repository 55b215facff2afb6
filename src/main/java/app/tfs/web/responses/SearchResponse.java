/*
 * Gson splits the search reply into four tile lists, one per SerializedName key; a group the reply
 * omits stays null rather than empty.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;
import app.tfs.model.TfsTile;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Grouped search results.
 */
@Keep
public class SearchResponse {
    @SerializedName("artists") public ArrayList<TfsTile> artists;
    @SerializedName("collections") public ArrayList<TfsTile> collections;
    @SerializedName("content") public ArrayList<TfsTile> content;
    @SerializedName("playlists") public ArrayList<TfsTile> playlists;

    public SearchResponse() {
    }
}
