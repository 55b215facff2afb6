/*
 * Builds and shows a bottom-sheet menu for a tapped content, artist, collection or playlist tile.
 * The entries depend on connectivity, the locally stored copy, the current playback queue, limited
 * mode and the player type. A tap goes through onItemClicked, then bindTileAsync, which waits for
 * the queue, then setTileAndQueue, which stores queue and tile, then showMenu, which looks up the
 * stored row, picks a builder by tile type and shows the sheet. Each entry is bound to a method
 * that reads the tile, queue and stored-row fields when it is tapped and hands the work to the
 * activity.
 */
package app.tfs.menu;

import androidx.fragment.app.FragmentActivity;

import app.tfs.ContextMenuSheet;
import app.tfs.R;
import app.tfs.activity.MediaActivityBase;
import app.tfs.db.DbMain;
import app.tfs.db.TileRepository;
import app.tfs.fragment.ArtistFragment;
import app.tfs.fragment.FragmentCollection;
import app.tfs.fragment.PlaylistListFragment;
import app.tfs.media.TfsMediaSource;
import app.tfs.model.ContextMenuItem;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTile;

import config.AppFlags;

import app.header.ContentItem;

import com.zenrirex.rblibv2.rbmedia.PlaybackQueue;

import query.TileQuery;

import app.tfs.ui.DownloadedFragment;
import app.tfs.ui.FragmentPlaylist;
import app.tfs.ui.ToolbarBaseFragment;

import util.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TileContextMenu {

    /**
     * Null when the host is not a MediaActivityBase. In that case bindTileAsync and showMenu
     * return without showing anything.
     */
    private final MediaActivityBase activity;
    private final ToolbarBaseFragment fragment;
    /**
     * Connectivity is read once, at construction. Every menu built by this instance uses that
     * snapshot, while showPlaylistPicker reads it afresh.
     */
    private final boolean online;

    /**
     * Set by setTileAndQueue just before the menu is built. Actions read these fields when tapped,
     * so calling onItemClicked again replaces what pending entries act on.
     */
    private PlaybackQueue queue;
    private TfsTile tile;
    /**
     * The matching row in the local tiles table, or null when the tile is not stored on the
     * device. Several menus treat a stored row as a substitute for being online.
     */
    private TfsTile storedTile;

    /**
     * When true, showPlaylistPicker refreshes the player before navigating and passes the flag on
     * to the picker.
     */
    private boolean fromBottomSheet;
    private boolean playRestricted;

    public TileContextMenu(FragmentActivity activity) {
        this(activity, null);
    }

    public TileContextMenu(ToolbarBaseFragment fragment) {
        this(fragment.getActivity(), fragment);
    }

    /**
     * Without an explicit fragment, falls back to the activity's navigable fragment, cast to
     * ToolbarBaseFragment. When the activity is not a MediaActivityBase, both fields end up null.
     */
    public TileContextMenu(FragmentActivity activity, ToolbarBaseFragment fragment) {
        if (activity instanceof MediaActivityBase) {
            this.activity = (MediaActivityBase) activity;
        } else {
            this.activity = null;
        }

        if (fragment != null) {
            this.fragment = fragment;
        } else if (this.activity != null) {
            this.fragment = (ToolbarBaseFragment) this.activity.getNavigableFragment();
        } else {
            this.fragment = null;
        }

        this.online = NetworkUtils.NetworkState.isConnected();
    }

    public TileContextMenu setFromBottomSheet(boolean fromBottomSheet) {
        this.fromBottomSheet = fromBottomSheet;
        return this;
    }

    public TileContextMenu setPlayRestricted(boolean v) {
        this.playRestricted = v;
        return this;
    }

    /**
     * Null or empty lists do nothing. A single tile opens its screen directly, without a sheet.
     * Otherwise the sheet lists one entry per tile, with the default user image as the fallback
     * icon. For example, a track with two artists yields a two-entry sheet headed by that track.
     */
    public void showTilesMenu(TfsTile tile, List<TfsTile> tiles) {
        if (tiles == null || tiles.isEmpty()) {
            return;
        }

        if (tiles.size() == 1) {
            openTileScreen(tiles.get(0));
            return;
        }

        ArrayList<ContextMenuItem> items = new ArrayList<>();
        for (TfsTile t : tiles) {
            items.add(new ContextMenuItem(activity, R.drawable.default_user_image, t.getImage(), t.getTitle(), () -> openTile(t)));
        }
        ContextMenuSheet.newInstance(tile, items).show(activity.getSupportFragmentManager(), "context_menu");
    }

    public void onItemClicked(ContentItem item) {
        if (item instanceof TfsTile) {
            final TfsTile tile = (TfsTile) item;
            bindTileAsync(tile);
        }
    }

    /**
     * The menu is built only from the queue callback, so setTileAndQueue and showMenu run once the
     * media manager supplies the queue.
     */
    private void bindTileAsync(final TfsTile tile) {
        if (activity == null) {
            return;
        }
        activity.getMediaManager().withQueue(
            (queue) -> setTileAndQueue(tile, queue)
        );
    }

    private void setTileAndQueue(TfsTile tile, PlaybackQueue queue) {
        this.queue = queue;
        this.tile = tile;
        showMenu();
    }

    private void showMenu() {
        if (activity == null) {
            return;
        }

        TfsProfile profile = activity.getMyApp().getAppState().profile.get();
        // A missing profile uses -1, so the stored-row lookup is still scoped to a profile id.
        long profileId = profile == null ? -1 : profile.id;

        String selection = new TileQuery(tile, profileId).build();
        storedTile = DbMain.TableName.tiles.getInfo().findFirst(TfsTile.class, activity, selection);

        // A tile type other than the four handled leaves the list null. An empty list also shows
        // no sheet.
        ArrayList<ContextMenuItem> menuItems = null;

        if ("content".equals(tile.type)) {
            menuItems = contentMenuItems();
        } else if ("artist".equals(tile.type)) {
            menuItems = artistMenuItems();
        } else if ("collection".equals(tile.type)) {
            menuItems = collectionMenuItems();
        } else if ("playlist".equals(tile.type)) {
            menuItems = playlistMenuItems();
        }

        if (menuItems != null && !menuItems.isEmpty()) {
            ContextMenuSheet sheet = ContextMenuSheet.newInstance(tile, menuItems);
            sheet.show(activity.getSupportFragmentManager(), "context_menu");
        }
    }

    /**
     * Content entries. A non-empty queue whose content type matches offers play next and play
     * last. An empty queue, no queue or a mismatch offers play now instead. For example, a queue
     * of three songs and a song tile gives next and last.
     */
    private ArrayList<ContextMenuItem> contentMenuItems() {
        ArrayList<ContextMenuItem> items = new ArrayList<>();

        final TfsTile collection = tile.getCollection();

        // Play queue actions
        if (queue != null && queue.size > 0 && !MediaActivityBase.hasContentTypeMismatch(queue, tile)) {
            items.add(new ContextMenuItem(activity, R.drawable.play_next_icon, R.string.play_next, this::playContentNext));
            items.add(new ContextMenuItem(activity, R.drawable.play_last_icon, R.string.play_last, this::playContentLast));
        } else {
            items.add(new ContextMenuItem(activity, R.drawable.round_play_arrow_24, R.string.play, this::playContentNow));
        }

        // Adding to a playlist needs a connection and is offered for neither podcasts nor video.
        if (online && !isPodcast() && !isVideo()) {
            items.add(new ContextMenuItem(activity, R.drawable.add_to_playlist, R.string.add_to_playlist, this::addContentToPlaylist));
        }

        if (!AppFlags.limitedMode) {
            if (online && !isVideo()) {
                if (tile.isInLibrary()) {
                    items.add(new ContextMenuItem(activity, R.drawable.folder_check, R.string.remove_from_library, this::removeContentFromLibrary));
                } else {
                    items.add(new ContextMenuItem(activity, R.drawable.folder_add, R.string.add_to_library, this::addContentToLibrary));
                }
            }
        }

        addDownloadItems(items);

        // The go-to link needs a collection with an id and either a connection or a stored row. It
        // is hidden when the current screen already shows that collection. Podcasts get podcast
        // wording and icon, everything else album wording.
        if (collection != null && collection.id != null && (online || storedTile != null)) {
            boolean sameCollection;
            if (fragment instanceof FragmentCollection) {
                sameCollection = ((FragmentCollection) fragment).isSameCollection(collection);
            } else {
                sameCollection = false;
            }
            if (!sameCollection) {
                final int viewCollectionText = isPodcast() ? R.string.go_to_podcast : R.string.go_to_album;
                final int viewCollectionIcon = isPodcast() ? R.drawable.show_podcast : R.drawable.album;
                items.add(new ContextMenuItem(activity, viewCollectionIcon, viewCollectionText, () -> viewCollection(collection)));
            }
        }

        final List<TfsTile> contentArtists = tile.getArtists();
        // One artist selects the singular string and two or more the plural one. Tapping goes
        // through showTilesMenu, which opens a lone artist directly and otherwise lists them.
        if (!AppUtil.isCollectionEmpty(contentArtists)) {
            final int res;
            final int icon;
            if (isPodcast()) {
                res = contentArtists.size() == 1 ? R.string.view_creator : R.string.view_creators;
                icon = R.drawable.artist_music;
            } else {
                res = contentArtists.size() == 1 ? R.string.view_artist : R.string.view_artists;
                icon = R.drawable.artist_music;
            }
        items.add(new ContextMenuItem(activity, icon, res, () -> viewContentArtists(contentArtists)));
        }

        // Copy link is left out when AppUtil.isSoloOrFamilyPlayer returns true. The same check
        // ends each menu builder.
        if (!AppUtil.isSoloOrFamilyPlayer()) {
            items.add(new ContextMenuItem(activity, R.drawable.copy, R.string.copy_link, this::copyContentLink));
        }

        return items;
    }

    /**
     * Collection entries. A podcast collection skips every block guarded by isPodcast, leaving at
     * most the copy link; with a solo or family player the list is empty and no sheet appears.
     * Shuffle and play entries need a connection or a stored row.
     */
    private ArrayList<ContextMenuItem> collectionMenuItems() {
        int secondaryText;
        int secondaryIcon;

        ArrayList<ContextMenuItem> items = new ArrayList<>();

        if (online || storedTile != null) {
            if (!isPodcast()) {
                items.add(new ContextMenuItem(activity, R.drawable.shuffle, R.string.shuffle_play, this::shuffleCollection));

                if (queue != null && queue.size > 0 && !MediaActivityBase.hasContentTypeMismatch(queue, tile)) {
                    secondaryText = R.string.play_this_album_next;
                    secondaryIcon = R.drawable.play_next_icon;
                    items.add(new ContextMenuItem(activity, secondaryIcon, secondaryText, this::playCollectionNext));

                    secondaryText = R.string.play_this_album_last;
                    secondaryIcon = R.drawable.play_last_icon;
                    items.add(new ContextMenuItem(activity, secondaryIcon, secondaryText, this::playCollectionLast));
                } else {
                    secondaryText = R.string.play_this_album;
                    secondaryIcon = R.drawable.round_play_arrow_24;
                    items.add(new ContextMenuItem(activity, secondaryIcon, secondaryText, this::playCollectionNow));
                }
            }
        }

        if (!AppFlags.limitedMode && online && !isPodcast()) {
            if (tile.isInLibrary()) {
                items.add(new ContextMenuItem(activity, R.drawable.folder_check, R.string.remove_from_library, this::removeCollectionFromLibrary));
            } else {
                items.add(new ContextMenuItem(activity, R.drawable.folder_add, R.string.add_to_library, this::addCollectionToLibrary));
            }
        }

        if (online && !isPodcast() && !isVideo()) {
            items.add(new ContextMenuItem(activity, R.drawable.add_to_playlist, R.string.add_to_playlist, this::addCollectionToPlaylist));
        }

        if (!isPodcast()) {
            addDownloadItems(items);
        }

        final List<TfsTile> collectionArtists = tile.getArtists();
        if (!AppUtil.isCollectionEmpty(collectionArtists) && !isPodcast()) {
            final int res = collectionArtists.size() == 1 ? R.string.view_artist : R.string.view_artists;
            items.add(new ContextMenuItem(activity, R.drawable.artist_music, res, () -> viewArtistsFromList(collectionArtists)));
        }

        if (!AppUtil.isSoloOrFamilyPlayer()) {
            items.add(new ContextMenuItem(activity, R.drawable.copy, R.string.copy_link, this::copyCollectionLink));
        }

        return items;
    }

    /**
     * Artist entries. Shuffle, follow and unfollow need a connection, viewing the artist needs a
     * connection or a stored row, and podcasts get none of these.
     */
    private ArrayList<ContextMenuItem> artistMenuItems() {
        ArrayList<ContextMenuItem> items = new ArrayList<>();

        if (online && !isPodcast()) {
            items.add(new ContextMenuItem(activity, R.drawable.shuffle, R.string.shuffle_play, this::shuffleContent));
        }

        if ((online || storedTile != null) && !isPodcast()) {
            items.add(new ContextMenuItem(activity, R.drawable.artist_music, R.string.view_artist, this::viewArtist));
        }

        if (online && !isPodcast()) {
            String unfollowText;
            if (tile.isFollowed()) {
                // The name "X" becomes the "[[X]]" marker, so the artist's title replaces that
                // marker in the following_x string to form the unfollow label.
                PlaceholderTemplate followingTemplate = new PlaceholderTemplate(activity, R.string.following_x);
                followingTemplate.addPlaceholder("X", tile.getTitle());
                unfollowText = followingTemplate.render();

                items.add(new ContextMenuItem(activity, R.drawable.double_check, unfollowText, this::unfollowArtist));
            } else {
                items.add(new ContextMenuItem(activity, R.drawable.add, R.string.follow_artist, this::followArtist));
            }
        }

        if (!AppUtil.isSoloOrFamilyPlayer()) {
            items.add(new ContextMenuItem(activity, R.drawable.copy, R.string.copy_link, this::copyArtistLink));
        }

        return items;
    }

    // Offline or explicitly restricted playback
    private boolean isPlaybackBlocked() {
        return !online || playRestricted;
    }

    /**
     * Playlist entries. Edit and delete appear only online, for editable playlists, and not while
     * the shown FragmentPlaylist is already in edit mode. Play and shuffle need a connection or a
     * stored row.
     */
    private ArrayList<ContextMenuItem> playlistMenuItems() {
        ArrayList<ContextMenuItem> items = new ArrayList<>();

        if (online && tile.isEditable()) {
            boolean inEditMode;
            if (fragment instanceof FragmentPlaylist) {
                FragmentPlaylist fragment = (FragmentPlaylist) this.fragment;
                inEditMode = fragment.isEditMode();
            } else {
                inEditMode = false;
            }
            if (!inEditMode) {
                items.add(new ContextMenuItem(activity, R.drawable.edit, R.string.edit, this::openEditor));
                items.add(new ContextMenuItem(activity, R.drawable.round_delete_forever_24, R.string.delete, this::deletePlaylist));
            }
        }

        if (online || storedTile != null) {
            items.add(new ContextMenuItem(activity, R.drawable.shuffle, R.string.shuffle_play, this::shufflePlaylist));

            if (queue != null && queue.size > 0 && !MediaActivityBase.hasContentTypeMismatch(queue, tile)) {
                items.add(new ContextMenuItem(activity, R.drawable.play_next_icon, R.string.play_this_playlist_next, this::playPlaylistNext));
                items.add(new ContextMenuItem(activity, R.drawable.play_last_icon, R.string.play_this_playlist_last, this::playPlaylistLast));
            } else {
                items.add(new ContextMenuItem(activity, R.drawable.round_play_arrow_24, R.string.play_this_playlist, this::playPlaylistNow));
            }
        }

        if (!AppFlags.limitedMode && online) {
            if (tile.isInLibrary()) {
                items.add(new ContextMenuItem(activity, R.drawable.folder_check, R.string.remove_from_library, this::removePlaylistFromLibrary));
            } else {
                items.add(new ContextMenuItem(activity, R.drawable.folder_add, R.string.add_to_library, this::addPlaylistToLibrary));
            }
        }

        addDownloadItems(items);

        if (!AppUtil.isSoloOrFamilyPlayer()) {
            items.add(new ContextMenuItem(activity, R.drawable.copy, R.string.copy_link, this::copyPlaylistLink));
        }

        return items;
    }

    // Adds download, retry, cancel or delete entries depending on the stored download state
    private void addDownloadItems(ArrayList<ContextMenuItem> items) {
        if (isVideo()) {
            return;
        }

        // Stays false for content and artist tiles. For stored playlists and collections,
        // populateContents must run before the flag is read, since it fills the stored row's
        // contents.
        boolean partiallyDownloaded = false;

        if (storedTile != null && ("playlist".equals(tile.type) || "collection".equals(tile.type))) {
            TileRepository.instance.populateContents(activity, storedTile, false);
            partiallyDownloaded = storedTile.isPartiallyDownloaded;
        }

        // No stored row offers download. Status "error" offers retry and cancel, and "requested"
        // offers cancel. Any other status offers delete, preceded by download all when only part
        // of a playlist or collection is on the device. The partial flag is copied onto tile
        // because the actions work on tile, not storedTile.
        if (storedTile == null) {
            items.add(new ContextMenuItem(activity, R.drawable.download, R.string.download, this::downloadTile));
        } else if ("error".equals(storedTile.download_status)) {
            items.add(new ContextMenuItem(activity, R.drawable.download, R.string.retry_download, this::retryDownload));
            items.add(new ContextMenuItem(activity, R.drawable.round_close_24, R.string.cancel_download, this::cancelDownload));
        } else if ("requested".equals(storedTile.download_status)) {
            items.add(new ContextMenuItem(activity, R.drawable.round_close_24, R.string.cancel_download, this::cancelRequest));
        } else {
            if (partiallyDownloaded) {
                tile.setPartiallyDownloaded(true);
                items.add(new ContextMenuItem(activity, R.drawable.download, R.string.download_all, this::downloadAll));
            }
            items.add(new ContextMenuItem(activity, R.drawable.downloaded_white, R.string.delete_download, this::deleteDownload));
        }
    }

    /**
     * Expects activity and fragment to be set. Offline, the artist opens in the downloaded-content
     * screen. Online, it opens the artist screen unless the current ArtistFragment already shows
     * the same artist.
     */
    private void openTileScreen(final TfsTile tile) {
        activity.refreshPlayer();

        if (!online) {
            fragment.navigateTo(DownloadedFragment.newInstanceForArtist(tile));
        } else {
            boolean sameArtist;
            if (fragment instanceof ArtistFragment) {
                ArtistFragment artistFragment = (ArtistFragment) this.fragment;
                sameArtist = artistFragment.isSameArtist(tile);
            } else {
                sameArtist = false;
            }
            if (!sameArtist) {
                fragment.navigateTo(ArtistFragment.newInstance(tile));
            }
        }
    }

    private void showPlaylistPicker(final String contentType) {
        if (fromBottomSheet) {
            activity.refreshPlayer();
        }

        // Re-reads connectivity rather than using the value captured at construction, so the
        // picker sees the current state.
        boolean online = NetworkUtils.NetworkState.isConnected();
        fragment.navigateTo(PlaylistListFragment.newInstance(activity.getString(R.string.select_playlist), contentType, "latest", null, Boolean.FALSE, null, Boolean.TRUE, tile, true, online, fromBottomSheet));
    }

    /**
     * With no tile bound, both isPodcast and isVideo are false.
     */
    private boolean isPodcast() {
        return tile != null && "podcast".equals(tile.getContentType());
    }

    private boolean isVideo() {
        return tile != null && "video".equals(tile.getContentType());
    }

    /**
     * Each menu action returns true after handing the work to the activity. Download, retry and
     * download all share startDownload, while both cancels and delete share confirmDelete.
     */
    private Boolean downloadTile() {
        activity.startDownload(activity, fragment, tile);
        return true;
    }

    private Boolean retryDownload() {
        activity.startDownload(activity, fragment, tile);
        return true;
    }

    private Boolean cancelDownload() {
        activity.confirmDelete(tile);
        return true;
    }

    private Boolean cancelRequest() {
        activity.confirmDelete(tile);
        return true;
    }

    private Boolean downloadAll() {
        activity.startDownload(activity, fragment, tile);
        return true;
    }

    private Boolean deleteDownload() {
        activity.confirmDelete(tile);
        return true;
    }

    private Boolean viewArtist() {
        openTileScreen(tile);
        return true;
    }

    private Boolean followArtist() {
        activity.toggleFollow(fragment, tile, true);
        return true;
    }

    private Boolean shuffleContent() {
        activity.loadRelated(tile, true);
        return true;
    }

    private Boolean shuffleCollection() {
        // Across these playTileContents calls, only the shuffle actions set the second flag,
        // play-now and play-next set the third, and play-last sets the fourth. The last argument
        // carries isPlaybackBlocked.
        activity.playTileContents(tile, false, true, false, false, 0, isPlaybackBlocked());
        return true;
    }

    private Boolean playCollectionNow() {
        activity.playTileContents(tile, false, false, true, false, 0, isPlaybackBlocked());
        return true;
    }

    private Boolean playCollectionNext() {
        activity.playTileContents(tile, false, false, true, false, 0, isPlaybackBlocked());
        return true;
    }

    private Boolean playCollectionLast() {
        activity.playTileContents(tile, false, false, false, true, 0, isPlaybackBlocked());
        return true;
    }

    private Boolean viewCollection(final TfsTile collection) {
        // isPlaybackBlocked fills the argument that TileNavigator fills with its openOffline
        // value.
        fragment.navigateTo(FragmentCollection.newInstance(collection, isPlaybackBlocked(), false));
        activity.refreshPlayer();
        return true;
    }

    private Boolean viewArtistsFromList(final List<TfsTile> collectionArtists) {
        showTilesMenu(tile, collectionArtists);
        return true;
    }

    private Boolean playContentLast() {
        // Play last and play next each wrap the tile in a single TfsMediaSource. Play last goes
        // through playWithRecommendations, play next through playDirect, with the same trailing
        // flags.
        TfsMediaSource source = new TfsMediaSource(activity, tile, false);
        activity.playWithRecommendations(activity, Collections.singletonList(source), false, true);
        return true;
    }

    private Boolean playContentNext() {
        TfsMediaSource source = new TfsMediaSource(activity, tile, false);
        activity.playDirect(activity, Collections.singletonList(source), false, true);
        return true;
    }

    private Boolean playContentNow() {
        // Play now sends a one-tile list through playMediaList with its first flag set.
        activity.playMediaList(Collections.singletonList(tile), true, false, false, false, 0);
        return true;
    }

    private Boolean addPlaylistToLibrary() {
        activity.setInLibrary(fragment, tile, true);
        return true;
    }

    private Boolean removePlaylistFromLibrary() {
        activity.setInLibrary(fragment, tile, false);
        return true;
    }

    private Boolean viewContentArtists(final List<TfsTile> contentArtists) {
        showTilesMenu(tile, contentArtists);
        return true;
    }

    private Boolean addCollectionToPlaylist() {
        showPlaylistPicker(tile.getContentType());
        return true;
    }

    private Boolean playPlaylistNext() {
        activity.playTileContents(tile, false, false, true, false, 0, isPlaybackBlocked());
        return true;
    }

    private Boolean playPlaylistLast() {
        activity.playTileContents(tile, false, false, false, true, 0, isPlaybackBlocked());
        return true;
    }

    private Boolean playPlaylistNow() {
        activity.playTileContents(tile, false, false, true, false, 0, isPlaybackBlocked());
        return true;
    }

    private Boolean addCollectionToLibrary() {
        activity.setInLibrary(fragment, tile, true);
        return true;
    }

    private Boolean removeCollectionFromLibrary() {
        activity.setInLibrary(fragment, tile,  false);
        return true;
    }

    private Boolean shufflePlaylist() {
        activity.playTileContents(tile, false, true, false, false, 0, isPlaybackBlocked());
        return true;
    }

    private Boolean addContentToLibrary() {
        activity.setInLibrary(fragment, tile, true);
        return true;
    }

    private Boolean removeContentFromLibrary() {
        activity.setInLibrary(fragment, tile, false);
        return true;
    }

    private Boolean unfollowArtist() {
        activity.toggleFollow(fragment, tile, false);
        return true;
    }

    private Boolean addContentToPlaylist() {
        showPlaylistPicker(tile.getContentType());
        return true;
    }

    private Boolean deletePlaylist() {
        activity.confirmDeletePlaylist(fragment, tile);
        return true;
    }

    /**
     * The copied link joins a fixed app prefix, the tile's content type, a kind segment and the
     * id. Content uses getId(), while the other link builders read the id field.
     */
    private Boolean copyContentLink() {
        ListUtils.copyToClipboard(activity,
            "https://media.example/app/" +
            tile.getContentType() + "/content/" + tile.getId()
        );
        return true;
    }

    private Boolean copyCollectionLink() {
        ListUtils.copyToClipboard(activity,
            "https://media.example/app/" +
            tile.getContentType() + "/collection/" + tile.id
        );
        return true;
    }

    private Boolean copyArtistLink() {
        ListUtils.copyToClipboard(activity,
            "https://media.example/app/" +
            tile.getContentType() + "/artist/" + tile.id
        );
        return true;
    }

    private Boolean copyPlaylistLink() {
        ListUtils.copyToClipboard(activity,
            "https://media.example/app/" +
            tile.getContentType() + "/playlist/" + tile.id
        );
        return true;
    }

    private Boolean openEditor() {
        // Inside a playlist screen, edit mode is switched on in place. Elsewhere, the playlist
        // screen opens with its third argument true, where TileNavigator passes false.
        if (fragment instanceof FragmentPlaylist) {
            FragmentPlaylist fragment = (FragmentPlaylist) this.fragment;
            fragment.enableEditMode();
        } else {
            this.fragment.navigateTo(FragmentPlaylist.newInstance(tile, false, true));
        }
        return true;
    }

    private Boolean openTile(TfsTile tile) {
        openTileScreen(tile);
        return true;
    }
}
