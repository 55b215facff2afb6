/*
 * Gson reads the artist page reply into these fields by their SerializedName keys. Single tiles
 * and plain lists stay as given, while episodes and shows keep their paging wrapper.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import app.tfs.model.TfsTile;

/**
 * An artist with the lists of the artist page. Episodes and shows come as paged lists.
 */
@Keep
public class ArtistLandingResponse {
    @SerializedName("artist") public TfsTile artist;
    @SerializedName("latest") public TfsTile latest;
    @SerializedName("albums") public ArrayList<TfsTile> albums;
    @SerializedName("similar") public ArrayList<TfsTile> similar;
    @SerializedName("featured_on") public ArrayList<TfsTile> featured_on;
    @SerializedName("top_songs") public ArrayList<TfsTile> top_songs;
    @SerializedName("episodes") public PagedResponse<TfsTile> episodes;
    @SerializedName("shows") public PagedResponse<TfsTile> shows;

    public ArtistLandingResponse() {
    }

    /**
     * Null when the episodes page is absent, otherwise its data list, which can itself be null;
     * getShows does the same for shows.
     */
    public ArrayList<TfsTile> getEpisodes() {
        return episodes == null ? null : episodes.data;
    }

    public ArrayList<TfsTile> getShows() {
        return shows == null ? null : shows.data;
    }
}
