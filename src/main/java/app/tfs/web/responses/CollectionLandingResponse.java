/*
 * Gson fills the collection tile, its artist tile and five tile lists from the key in each
 * SerializedName. Any key the reply leaves out stays null, so readers must check each field before
 * use.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;
import app.tfs.model.TfsTile;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A collection with its contents and related lists.
 */
@Keep
public class CollectionLandingResponse {
    @SerializedName("collection") public TfsTile collection;
    @SerializedName("artist") public TfsTile artist;
    @SerializedName("albums") public ArrayList<TfsTile> albums;
    @SerializedName("featured_on") public ArrayList<TfsTile> featured_on;
    @SerializedName("similar") public ArrayList<TfsTile> similar;
    @SerializedName("related") public ArrayList<TfsTile> related;
    @SerializedName("other") public ArrayList<TfsTile> other;

    public CollectionLandingResponse() {
    }
}
