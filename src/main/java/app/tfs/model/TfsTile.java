/*
 * A server tile as Gson reads it, mapped to and from its database row. pack writes each scalar
 * field to its own column and then the whole tile as JSON. unpack first restores the nested and
 * text-only fields from that JSON, then overwrites the scalars from their columns. When a fresh
 * server copy arrives, needsToResave compares it with the stored tile. setDbFields carries over
 * the row id, profile and download fields, and mergeHistoryRecord carries over the resume
 * position.
 */
package app.tfs.model;

import android.content.Context;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.header.ContentItem;
import app.tfs.MyApp;
import app.tfs.api.GsonProvider;
import db.BaseRecord;
import db.Packer;
import db.RecordIds;
import db.TableRepository;
import db.Unpacker;

/**
 * A server item (content, collection, playlist, artist or category) and its stored row in the
 * tiles table. The row keeps the columns queries use, the fields only the database knows (profile,
 * download state) and the whole tile as JSON in "json", from which the rest is read back.
 */
@Keep
public class TfsTile extends BaseRecord implements ContentItem, TableRepository.Row<Integer>, Cloneable {

    /**
     * Row id, read by getDbId and set by setDbId; it is separate from the server id below.
     */
    @SerializedName("_id") public Integer _id;
    @SerializedName("id") public Long id;
    @SerializedName("type") public String type;
    @SerializedName("content_type") public String content_type;
    @SerializedName("title") public String title;
    @SerializedName("title_hebrew") public String title_hebrew;
    @SerializedName("img") public String img;
    @SerializedName("length") public Long length;
    @SerializedName("track_num") public Integer track_num;
    @SerializedName("artist_id") public Long artist_id;
    @SerializedName("collection_id") public Long collection_id;
    @SerializedName("artists") public ArrayList<TfsTile> artists;
    @SerializedName("collection") public TfsTile collection;
    @SerializedName("contents") public ArrayList<TfsTile> contents;
    @SerializedName("categories") public ArrayList<TfsTile> categories;
    @SerializedName("description") public String description;
    @SerializedName("release_date") public String release_date;
    @SerializedName("current") public Long current;
    @SerializedName("lyrics") public String lyrics;
    @SerializedName("lyrics_sync") public List<LyricLine> lyrics_sync;
    @SerializedName("in_library") public Boolean in_library;
    @SerializedName("subscribed") public Boolean subscribed;
    @SerializedName("followed") public Boolean followed;
    @SerializedName("mine") public Boolean mine;

    // Stored only
    @SerializedName("profile_id") public Long profile_id;
    /**
     * These download fields come only from the stored row, through unpack or setDbFields, and
     * setDbFields clears them when no row exists.
     */
    @SerializedName("download_status") public String download_status;
    @SerializedName("download_date") public String download_date;
    @SerializedName("download_failed_count") public Integer download_failed_count;
    @SerializedName("download_format") public String download_format;
    @SerializedName("download_audio_path") public String download_audio_path;
    @SerializedName("download_image_path") public String download_image_path;
    @SerializedName("was_directly_downloaded") public Boolean was_directly_downloaded;
    @SerializedName("sync_status") public Integer sync_status;

    // Runtime only
    public transient File audioFile;
    /**
     * getImage also uses this, so a tile with only a local image file still has an image.
     */
    public transient File imageFile;
    public transient boolean fileInfoChecked;
    public transient boolean isPartiallyDownloaded;
    public transient boolean fromAutoplay;
    public transient boolean inActualQueue;

    public TfsTile() {
    }

    public TfsTile(String contentType, String type, long id) {
        this.content_type = contentType;
        this.type = type;
        this.id = id;
    }

    @Override
    protected void pack(Packer p) {
        // Each column is written from its field, with json last. The JSON is what carries artists,
        // collection, contents, categories, description, release_date, current, lyrics and
        // lyrics_sync, which have no column.
        super.pack(p);
        p.putInt("_id", _id);
        p.putLong("id", id);
        p.putString("type", type);
        p.putLong("profile_id", profile_id);
        p.putString("content_type", content_type);
        p.putString("title", title);
        p.putString("title_hebrew", title_hebrew);
        p.putString("img", img);
        p.putLong("length", length);
        p.putInt("track_num", track_num);
        p.putLong("artist_id", artist_id);
        p.putLong("collection_id", collection_id);
        p.putBoolean("in_library", in_library);
        p.putBoolean("subscribed", subscribed);
        p.putBoolean("followed", followed);
        p.putBoolean("mine", mine);
        p.putString("download_status", download_status);
        p.putString("download_date", download_date);
        p.putInt("download_failed_count", download_failed_count);
        p.putString("download_format", download_format);
        p.putString("download_audio_path", download_audio_path);
        p.putString("download_image_path", download_image_path);
        p.putBoolean("was_directly_downloaded", was_directly_downloaded);
        p.putInt("sync_status", sync_status);
        p.putString("json", GsonProvider.getGson().toJson(this));
    }

    @Override
    protected void unpack(Unpacker u) {
        super.unpack(u);
        String json = u.getString("json");
        // Without stored JSON, the nested and text-only fields keep whatever they held before
        // unpack.
        if (json != null) {
            // Only fields without a column are taken from the parsed copy. All others are read
            // from their columns below, so where JSON and column disagree, the column wins.
            TfsTile stored = GsonProvider.getGson().fromJson(json, TfsTile.class);
            artists = stored.artists;
            collection = stored.collection;
            contents = stored.contents;
            categories = stored.categories;
            description = stored.description;
            release_date = stored.release_date;
            current = stored.current;
            lyrics = stored.lyrics;
            lyrics_sync = stored.lyrics_sync;
        }
        _id = u.getInt("_id");
        id = u.getLong("id");
        type = u.getString("type");
        profile_id = u.getLong("profile_id");
        content_type = u.getString("content_type");
        title = u.getString("title");
        title_hebrew = u.getString("title_hebrew");
        img = u.getString("img");
        length = u.getLong("length");
        track_num = u.getInt("track_num");
        artist_id = u.getLong("artist_id");
        collection_id = u.getLong("collection_id");
        in_library = u.getBoolean("in_library");
        subscribed = u.getBoolean("subscribed");
        followed = u.getBoolean("followed");
        mine = u.getBoolean("mine");
        download_status = u.getString("download_status");
        download_date = u.getString("download_date");
        download_failed_count = u.getInt("download_failed_count");
        download_format = u.getString("download_format");
        download_audio_path = u.getString("download_audio_path");
        download_image_path = u.getString("download_image_path");
        was_directly_downloaded = u.getBoolean("was_directly_downloaded");
        sync_status = u.getInt("sync_status");
    }

    @Override
    public Integer getDbId() {
        return _id;
    }

    @Override
    public void setDbId(Integer dbId) {
        this._id = dbId;
    }

    @Override
    public void setIDAsLong(Long _id) {
        RecordIds.setIdAsLong(this, _id);
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getContentType() {
        return content_type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * type/id, e.g. "content/42"; stable, so it also serves as the media id.
     */
    @Override
    public String getIdentifier() {
        // A null type or id appears as "null" in the text, e.g. "content/null".
        return type + "/" + id;
    }

    @Override
    public TfsPhoto getImage() {
        // The result is null only when both the remote URL and the local file are missing.
        // Otherwise both go into TfsPhoto and its other arguments are null.
        if (img == null && imageFile == null) {
            return null;
        }
        return new TfsPhoto(null, null, img, null, imageFile);
    }

    /**
     * Artist names for content; otherwise the artist names or, without artists, the description.
     */
    @Override
    public String getSubtitle() {
        String names = getArtistNames();
        // Content always gets the names, even "" with no artists. Other types fall back to the
        // description only when there are no names. A collection with no artists and the
        // description "Live" gives "Live".
        if ("content".equals(type) || !TextUtils.isEmpty(names)) {
            return names;
        }
        return description;
    }

    @Override
    public String getDownloadStatus() {
        return download_status;
    }

    public ArrayList<TfsTile> getArtists() {
        return artists;
    }

    /**
     * The artist titles joined with ", "; "" without artists.
     */
    public String getArtistNames() {
        ArrayList<String> names = new ArrayList<>();
        if (artists != null) {
            for (TfsTile artist : artists) {
                // Null artists and empty titles are skipped, so no empty entries appear: A, null,
                // "" and B give "A, B".
                if (artist != null && !TextUtils.isEmpty(artist.title)) {
                    names.add(artist.title);
                }
            }
        }
        return TextUtils.join(", ", names);
    }

    public TfsTile getCollection() {
        return collection;
    }

    /**
     * With create, a missing collection is made from collection_id and this tile's content type.
     */
    public TfsTile getCollection(boolean create) {
        // The made collection is stored in the field, so later calls return the same object. A
        // null collection_id gives it a null id.
        if (collection == null && create) {
            collection = new TfsTile();
            collection.id = collection_id;
            collection.type = "collection";
            collection.content_type = content_type;
        }
        return collection;
    }

    /**
     * Points this tile back at its collection, kept without the collection's contents: they hold
     * this tile, and a tile written as JSON must not lead back to itself.
     */
    public void setCollection(TfsTile collection) {
        try {
            // A clone is stored, so setting its contents to null below leaves the caller's
            // collection object as it was.
            this.collection = collection == null ? null : (TfsTile) collection.clone();
        } catch (CloneNotSupportedException e) {
            // TfsTile implements Cloneable; this only turns the checked exception into an error.
            throw new AssertionError(e);
        }
        if (this.collection != null) this.collection.contents = null;
    }

    public boolean isInLibrary() {
        return Boolean.TRUE.equals(in_library);
    }

    public void setInLibrary(boolean inLibrary) {
        this.in_library = inLibrary;
    }

    public boolean isSubscribed() {
        return Boolean.TRUE.equals(subscribed);
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isFollowed() {
        return Boolean.TRUE.equals(followed);
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    /**
     * Only the profile's own playlists can be edited.
     */
    public boolean isEditable() {
        // A playlist whose mine is null or false is not editable.
        return "playlist".equals(type) && Boolean.TRUE.equals(mine);
    }

    public void setPartiallyDownloaded(boolean partiallyDownloaded) {
        this.isPartiallyDownloaded = partiallyDownloaded;
    }

    /**
     * The stored profile, or the current one for a tile not read from the database.
     */
    public Long getProfileId(Context context) {
        // Set from the row by unpack or setDbFields. Otherwise the profile in the app state is
        // used, and the result is null when there is none.
        if (profile_id != null) {
            return profile_id;
        }
        TfsProfile profile = MyApp.getInstance(context).getAppState().profile.get();
        return profile == null ? null : profile.id;
    }

    public long getCurrentSeconds() {
        return current == null ? 0L : current;
    }

    public Date getParsedReleaseDate() {
        if (TextUtils.isEmpty(release_date)) {
            return null;
        }
        // The full timestamp is tried first, then the date alone, and the first pattern that
        // parses wins. A string that matches neither gives null. Parsing uses the default time
        // zone.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(release_date);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    private static String durationText(long seconds) {
        // The seconds beyond whole hours are rounded up to a minute. 3930 s gives 1 hour and (330
        // + 59) / 60 = 6 minutes. 61 s gives 0 hours, so only (61 + 59) / 60 = 2 minutes is shown.
        long hours = seconds / 3600;
        long minutes = (seconds % 3600 + 59) / 60;
        // The unit names and their joining follow the default locale, in the short width.
        MeasureFormat format = MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.SHORT);
        if (hours > 0) {
            return format.formatMeasures(new Measure(hours, MeasureUnit.HOUR), new Measure(minutes, MeasureUnit.MINUTE));
        }
        return format.formatMeasures(new Measure(minutes, MeasureUnit.MINUTE));
    }

    /**
     * The length as text, e.g. "1 hr, 5 min"; null without a length.
     */
    public String getLengthAsLongText(Context context) {
        // length is taken as seconds; null, zero or negative gives null.
        return length == null || length <= 0 ? null : durationText(length);
    }

    /**
     * What is left after the resume position, e.g. "12 min"; null when not started or finished.
     */
    public String getTimeLeftAsLongText(Context context) {
        // Only 0 < current < length gives text. Length 1800 with current 1080 leaves 720 s, which
        // is "12 min".
        if (length == null || current == null || current <= 0 || current >= length) {
            return null;
        }
        return durationText(length - current);
    }

    /**
     * True when the server tile differs from the stored one in what the row keeps.
     */
    public boolean needsToResave(TfsTile stored) {
        // Only these fields are compared. A change in library, follow or subscription flags,
        // current or the download fields alone returns false.
        return !Objects.equals(title, stored.title)
                || !Objects.equals(title_hebrew, stored.title_hebrew)
                || !Objects.equals(img, stored.img)
                || !Objects.equals(length, stored.length)
                || !Objects.equals(track_num, stored.track_num)
                || !Objects.equals(artist_id, stored.artist_id)
                || !Objects.equals(collection_id, stored.collection_id)
                || !Objects.equals(description, stored.description)
                || !Objects.equals(release_date, stored.release_date);
    }

    /**
     * Copies the fields only the database knows from the stored row, or clears them when there is
     * none.
     */
    public void setDbFields(TfsTile stored) {
        // With no row, the row id and download fields are cleared, but profile_id is left as it
        // is.
        if (stored == null) {
            _id = null;
            download_status = null;
            download_date = null;
            download_failed_count = null;
            download_format = null;
            download_audio_path = null;
            download_image_path = null;
            was_directly_downloaded = null;
            sync_status = null;
            return;
        }
        // With a row, profile_id is also taken from it, so the tile keeps the profile it was
        // stored under.
        _id = stored._id;
        profile_id = stored.profile_id;
        download_status = stored.download_status;
        download_date = stored.download_date;
        download_failed_count = stored.download_failed_count;
        download_format = stored.download_format;
        download_audio_path = stored.download_audio_path;
        download_image_path = stored.download_image_path;
        was_directly_downloaded = stored.was_directly_downloaded;
        sync_status = stored.sync_status;
    }

    /**
     * Takes the resume position from the stored play position, when there is one.
     */
    public void mergeHistoryRecord(TfsTilePosition position) {
        // A null position or null current keeps the current value; a stored 0 does overwrite it.
        if (position != null && position.current != null) {
            current = position.current;
        }
    }
}
