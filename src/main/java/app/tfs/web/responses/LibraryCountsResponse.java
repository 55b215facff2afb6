/*
 * Gson reads the library summary, putting counts into the nested class by key and latest and next
 * into tile lists. Any missing key leaves its field null.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import app.tfs.model.TfsTile;

/**
 * Library item counts per kind, with the latest and next items.
 */
@Keep
public class LibraryCountsResponse {
    @SerializedName("counts") public LibraryCountsResponseInner counts;
    @SerializedName("latest") public ArrayList<TfsTile> latest;
    @SerializedName("next") public ArrayList<TfsTile> next;

    public LibraryCountsResponse() {
    }

    /**
     * Each count is an Integer, so a kind the reply leaves out reads as null, not zero, and
     * unboxing it would throw.
     */
    @Keep
    public static class LibraryCountsResponseInner {
        @SerializedName("content") public Integer content;
        @SerializedName("collection") public Integer collection;
        @SerializedName("artist") public Integer artist;
        @SerializedName("playlist") public Integer playlist;
        @SerializedName("subscribed") public Integer subscribed;
        @SerializedName("progress") public Integer progress;

        public LibraryCountsResponseInner() {
        }
    }
}
