/*
 * Adapts a TfsTile to MediaSourceItem so the media library can play it. The constructor fills in
 * downloaded file info through TileSaver if that has not been checked yet. For podcasts and videos
 * it also merges the profile's stored position from tile_positions into the tile, which
 * getStartPositionMs then reports in milliseconds. toMediaItem builds a Media3 MediaItem that
 * plays the local file when it exists and the HLS stream URL otherwise, with media type, album
 * title and artwork metadata.
 */
package app.tfs.media;

import query.QueryBuilder;

import com.zenrirex.rblibv2.rbmedia.MediaSourceHelper;
import com.zenrirex.rblibv2.rbmedia.MediaSourceItem;
import com.zenrirex.rblibv2.rbmedia.UriUtils;
import config.AppFlags;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;

import app.tfs.MyApp;
import app.tfs.db.DbMain;
import app.tfs.db.TileSaver;
import app.tfs.model.TfsPhoto;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTile;
import app.tfs.model.TfsTilePosition;

import java.io.File;
import java.util.concurrent.TimeUnit;

@Keep
public class TfsMediaSource implements MediaSourceItem {

    /**
     * Shared with the caller and changed by the constructor through updateFileInfo and
     * mergeHistoryRecord.
     */
    public final TfsTile content;
    public boolean fromReccomended;
    /**
     * Copied from the tile at construction. The files may later be missing, so every getter checks
     * exists().
     */
    public File audioFile;
    public File imageFile;

    public TfsMediaSource(Context context, TfsTile content, boolean fromReccomended) {
        this.content = content;
        this.fromReccomended = fromReccomended;

        // The fileInfoChecked flag avoids repeating the file lookup for tiles already checked.
        if (!content.fileInfoChecked) {
            new TileSaver(context).updateFileInfo(content);
        }
        this.audioFile = content.audioFile;
        this.imageFile = content.imageFile;

        // Only podcasts and videos resume from a saved position, and only when a profile is
        // active. The lookup can find no row, and pos is then passed as null.
        if ("podcast".equals(content.content_type) || "video".equals(content.content_type)) {
            TfsProfile profile = MyApp.getInstance(context).getAppState().profile.get();
            if (profile != null) {
                QueryBuilder q = new QueryBuilder().where("content_id = ? AND profile_id = ?", content.id, profile.id);
                TfsTilePosition pos = DbMain.TableName.tile_positions.getInfo()
                        .findFirst(TfsTilePosition.class, context, q);
                content.mergeHistoryRecord(pos);
            }
        }
    }

    public File getFile(Context context) {
        // Returns null when the downloaded file is absent; the context is not used.
        return this.audioFile != null && this.audioFile.exists() ? this.audioFile : null;
    }

    public File getAlbumArtFile(Context context) {
        return this.imageFile != null && this.imageFile.exists() ? this.imageFile : null;
    }

    public int getAlbumArtResource(Context context) {
        return MediaSourceHelper.getDefaultAlbumArtResource(this, context);
    }

    public String getAlbumArtUrl(Context context) {
        TfsPhoto photo = content.getImage();
        // Null when the tile has no image; otherwise the large variant's URL.
        return photo == null ? null : photo.getLarge();
    }

    public String getArtist(Context context) {
        return content.getSubtitle();
    }

    @Nullable
    public Long getDurationMs() {
        // The tile length is in seconds: 215 becomes 215,000 ms, and a null length stays null.
        return this.content.length == null ? null : TimeUnit.SECONDS.toMillis(this.content.length);
    }

    @NonNull
    @Override
    public String getIdentifier() {
        return content.getIdentifier();
    }

    @Nullable
    @Override
    public Long getStartPositionMs() {
        // Same podcast and video rule as the constructor, so the merged position is used. Example:
        // 95 saved seconds start playback at 95,000 ms, and other types return null.
        if (this.content != null && ("podcast".equals(this.content.content_type) ||
                "video".equals(this.content.content_type))) {
            return TimeUnit.SECONDS.toMillis(this.content.getCurrentSeconds());
        }
        return null;
    }

    public String getStreamUrl(Context context) {
        // The server stream for this content id, requested in m3u8 format.
        return AppFlags.mediaBaseUrl() + "api/v3/content/" + content.getId() + "/play?format=m3u8";
    }

    public String getTitle(Context context) {
        return content.getTitle();
    }

    public boolean isLocalFile(Context context) {
        return this.audioFile != null && this.audioFile.exists();
    }

    @Override
    public boolean isIdentifier(String id) {
        return MediaSourceHelper.isSameIdentifier(this, id);
    }

    public boolean isIdentifier(MediaSourceItem item) {
        return MediaSourceHelper.isSameSource(this, item);
    }

    public boolean isIdentifier(MediaItem item) {
        return MediaSourceHelper.isSameMediaItem(this, item);
    }

    @Override
    public MediaItem toMediaItem(Context context) {
        MediaItem.Builder builder = new MediaItem.Builder();
        Uri uri = null;
        if (isLocalFile(context)) {
            uri = UriUtils.getFileUri(context, getFile(context));
            if (uri.toString().contains(".m4a") || "m4a".equals(content.download_format)) {
                builder.setMimeType("application/mp4");
            } else if (uri.toString().contains(".ogg") || "ogg".equals(content.download_format)) {
                builder.setMimeType("audio/ogg");
            } else {
                builder.setMimeType("application/mp4");
            }
        } else {
            String streamUrl = getStreamUrl(context);
            if (streamUrl != null) {
                uri = Uri.parse(streamUrl);
            }
            builder.setMimeType("application/x-mpegURL");
        }

        // Music is the default; podcast and video use getContentType(), not the content_type field
        // checked elsewhere.
        int type = MediaMetadata.MEDIA_TYPE_MUSIC;
        if ("podcast".equals(content.getContentType())) {
            type = MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE;
        }
        if ("video".equals(content.getContentType())) {
            type = MediaMetadata.MEDIA_TYPE_VIDEO;
        }
        MediaMetadata.Builder metaBuilder = new MediaMetadata.Builder()
                .setArtist(getArtist(context))
                .setTitle(getTitle(context))
                .setMediaType(type)
                .setIsBrowsable(false)
                .setIsPlayable(true);

        TfsTile collection = content.getCollection();
        if (collection != null && !TextUtils.isEmpty(collection.getTitle())) {
            metaBuilder.setAlbumTitle(collection.getTitle());
        }

        // Local artwork is preferred over the large image URL; with neither, no artwork URI is
        // set.
        File image = getAlbumArtFile(context);
        if (image != null && image.exists()) {
            metaBuilder.setArtworkUri(UriUtils.getFileUri(context, image));
        } else {
            String url = getAlbumArtUrl(context);
            if (url != null) {
                metaBuilder.setArtworkUri(Uri.parse(url));
            }
        }
        // The media id is the tile's identifier, which isIdentifier compares through
        // MediaSourceHelper.
        return builder.setMediaId(getIdentifier())
                .setMediaMetadata(metaBuilder.build())
                .setUri(uri)
                .build();
    }
}
