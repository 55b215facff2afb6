/*
 * Gson fills each field from the JSON key in its SerializedName. A key the reply lacks leaves that
 * field null, since the empty constructor sets nothing.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;
import app.tfs.model.TfsTile;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A category with its lists.
 */
@Keep
public class CategoryLandingResponse {
    @SerializedName("category") public TfsTile category;
    @SerializedName("releases") public ArrayList<TfsTile> releases;
    @SerializedName("trending") public ArrayList<TfsTile> trending;
    @SerializedName("featured") public ArrayList<TfsTile> featured;
    @SerializedName("artists") public ArrayList<TfsTile> artists;

    public CategoryLandingResponse() {
    }
}
