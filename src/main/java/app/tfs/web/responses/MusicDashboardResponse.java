/*
 * Gson model of the music dashboard payload. Each section is a list filled from the JSON key in
 * its SerializedName, with banners and featured using their own types and every other section
 * using TfsTile.
 */
package app.tfs.web.responses;

import androidx.annotation.Keep;

import app.tfs.model.TfsBanner;
import app.tfs.model.TfsFeaturedCategory;
import app.tfs.model.TfsTile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class MusicDashboardResponse {
    /**
     * A section missing from the JSON leaves its list null, because no field has an initializer,
     * so readers must check for null.
     */
    @SerializedName("banners")
    public ArrayList<TfsBanner> banners;

    /**
     * "continue" is a Java keyword, so the field needs its own name and SerializedName maps it to
     * that key.
     */
    @SerializedName("continue")
    public ArrayList<TfsTile> continueWatching;

    @SerializedName("newest")
    public ArrayList<TfsTile> newest;

    @SerializedName("trending")
    public ArrayList<TfsTile> trending;

    @SerializedName("popular")
    public ArrayList<TfsTile> popular;

    @SerializedName("recent")
    public ArrayList<TfsTile> recent;

    @SerializedName("next")
    public ArrayList<TfsTile> next;

    @SerializedName("newArtists")
    public ArrayList<TfsTile> newArtists;

    @SerializedName("newAlbums")
    public ArrayList<TfsTile> newAlbums;

    @SerializedName("newSingles")
    public ArrayList<TfsTile> newSingles;

    @SerializedName("playlists")
    public ArrayList<TfsTile> playlists;

    @SerializedName("myPlaylists")
    public ArrayList<TfsTile> myPlaylists;

    @SerializedName("featured")
    public ArrayList<TfsFeaturedCategory> featured;

    @SerializedName("categories")
    public ArrayList<TfsTile> categories;

    @SerializedName("artists")
    public ArrayList<TfsTile> artists;

    @SerializedName("releases")
    public ArrayList<TfsTile> releases;

    @SerializedName("newStories")
    public ArrayList<TfsTile> newStories;
}
