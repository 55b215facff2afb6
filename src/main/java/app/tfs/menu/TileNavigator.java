/*
 * Routes a tapped item to a screen or action. Tiles are routed by type to a player call or a
 * screen, and banners to a deep link. Without a network and outside offline mode, a tile opens
 * offline only if a matching row exists in the local tiles table for the tile's profile. The
 * resulting offline choice decides between downloaded and online screens for artists, and is
 * passed on to collection and playlist screens.
 */
package app.tfs.menu;

import navigation.NavigableFragment;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.header.ContentItem;
import app.tfs.R;
import app.tfs.activity.MediaActivityBase;
import app.tfs.db.DbMain;
import app.tfs.fragment.ArtistFragment;
import app.tfs.fragment.CategoryFragment;
import app.tfs.fragment.FragmentCollection;
import app.tfs.fragment.FragmentCollectionList;
import app.tfs.model.TfsBanner;
import app.tfs.model.TfsTile;

import query.TileQuery;

import app.tfs.ui.DownloadedFragment;
import app.tfs.ui.FragmentPlaylist;

import config.AppFlags;

public abstract class TileNavigator {

    public static void openItem(NavigableFragment fragment, ContentItem item, boolean offlineMode, boolean fromLibrary) {
        if (item instanceof TfsTile) {
            final TfsTile tile = (TfsTile) item;
            final boolean openOffline;

            // For example, offline mode off, no network and a stored row gives openOffline true.
            // With no stored row it stays false, and the online screen is chosen. A fragment
            // without a context keeps the caller's value.
            if (!offlineMode && (!NetworkUtils.NetworkState.isConnected())) {
                Context context = fragment.getContext();
                if (context != null) {
                    String profileWhere = new TileQuery(tile, tile.getProfileId(context)).build();
                    TfsTile row = DbMain.TableName.tiles.getInfo().findFirst(
                        TfsTile.class, context, profileWhere
                    );
                    openOffline = row != null;
                } else {
                    openOffline = offlineMode;
                }
            } else {
                openOffline = offlineMode;
            }

            // Content tiles start playing immediately, and only when the host activity is a
            // MediaActivityBase; otherwise the tap does nothing.
            if ("content".equals(tile.type)) {
                final FragmentActivity activity = fragment.getActivity();
                if (activity instanceof MediaActivityBase) {
                    final MediaActivityBase mediaActivity = (MediaActivityBase) activity;
                    mediaActivity.playTile(tile);
                }
            } else if ("artist".equals(tile.type)) {
                if (openOffline) {
                    fragment.navigateTo(DownloadedFragment.newInstanceForArtist(tile));
                } else {
                    // A library list opens the artist's albums, sorted alphabetically, titled
                    // with the albums string, a dash and the artist name.
                    if (fromLibrary) {
                        fragment.navigateTo(FragmentCollectionList.newInstance(
                            fragment.getString(R.string.albums) + " - " + tile.getTitle(),
                            tile.getContentType(),
                            "alpha",
                            null,
                            tile.id,
                            tile.getTitle(),
                            null,
                            Boolean.TRUE,
                            true
                        ));
                    } else {
                        fragment.navigateTo(ArtistFragment.newInstance(tile));
                    }
                }
            } else if ("collection".equals(tile.type)) {
                // Collections receive both the offline choice and whether the tap came from the
                // library. Playlists pass false as the third argument, which TileContextMenu sets
                // to true when opening the editor.
                fragment.navigateTo(FragmentCollection.newInstance(tile, openOffline, fromLibrary));
            } else if ("playlist".equals(tile.type)) {
                fragment.navigateTo(FragmentPlaylist.newInstance(tile, openOffline, false));
            } else if ("category".equals(tile.type)) {
                // In limited mode a category opens as a list of collections filtered by the
                // category id and sorted by "popular", instead of the category screen.
                if (AppFlags.limitedMode) {
                    fragment.navigateTo(FragmentCollectionList.newInstance(
                        tile.getTitle(),
                        tile.getContentType(),
                        "popular",
                        tile.id,
                        null,
                        null,
                        null,
                        null,
                        true
                    ));
                } else {
                    fragment.navigateTo(CategoryFragment.newInstance(tile));
                }
            }
        }

        // Checked independently of the tile branch. A banner without a URL, or a host that is not
        // a MediaActivityBase, is ignored. One leading slash is dropped before the path is joined
        // to the fixed base, so "/a/b" becomes "a/b".
        if (item instanceof TfsBanner) {
            final TfsBanner banner = (TfsBanner) item;
            if (banner.url == null) {
                return;
            }
            FragmentActivity rawActivity = fragment.getActivity();
            if (rawActivity instanceof MediaActivityBase) {
                MediaActivityBase activity = (MediaActivityBase) rawActivity;
                String path = banner.url.startsWith("/") ? banner.url.substring(1) : banner.url;
                activity.handleDeepLink("https://media.example/" + path);
            }
        }
    }
}
