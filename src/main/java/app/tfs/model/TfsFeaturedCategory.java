package app.tfs.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A category shown on the dashboard with some of its items.
 */
@Keep
public class TfsFeaturedCategory {
    @SerializedName("category") public TfsTile category;
    @SerializedName("data") public ArrayList<TfsTile> data;

    public TfsFeaturedCategory() {
    }
}
