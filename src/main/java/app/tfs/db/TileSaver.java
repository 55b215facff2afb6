/*
 * Fills in-memory tiles with their stored database fields and local file handles; it never inserts
 * a row. saveTile looks up the stored row through TileQuery, copies its fields onto the tile, and
 * rewrites the row only when a tile without a row id reports needsToResave. Podcasts also get
 * their position record merged; contents are handled recursively, and each tile then gets its
 * audio and image file handles.
 */
package app.tfs.db;

import query.QueryBuilder;

import android.content.Context;

import app.tfs.MyApp;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTile;
import app.tfs.model.TfsTilePosition;

import java.util.List;

import query.TileQuery;
import app.download.AppDownloadManager;

public class TileSaver {
	private final Context context;
	private Long profileId;

	public TileSaver(Context context) {
		this(context, null);
	}

	public TileSaver(Context context, Long profileId) {
		this.context = context;
		this.profileId = profileId;
	}

	public TileSaver saveTile(TfsTile tile) {
		if (tile == null || context == null) {
			return this;
		}
		// The first resolved profile id is kept in the field and reused for later tiles; if no
		// profile is active it stays null and is retried on the next call.
		if (profileId == null) {
			TfsProfile profile = MyApp.getInstance(context).getAppState().profile.get();
			profileId = profile == null ? null : profile.id;
		}
		//TODO can we remove this?
		if (profileId != null && tile.profile_id == null) {
			tile.profile_id = profileId;
		}
		boolean hasNoRowId = tile._id == null;
		TfsTile storedTile = DbMain.TableName.tiles.getInfo().findFirst(TfsTile.class, context, new TileQuery(tile, profileId).build());
		if (storedTile != null) {
			boolean needsResave = hasNoRowId && tile.needsToResave(storedTile);
			tile.setDbFields(storedTile);
			if (needsResave) {
				// Only a null or 2 sync_status is reset to 0 before rewriting; a 1 is kept.
				if (tile.sync_status == null || tile.sync_status == 2) {
					tile.sync_status = 0;
				}
				DbMain.TableName.tiles.getInfo().update(context, tile);
			}
		} else {
			tile.setDbFields(null);
		}
		if ("podcast".equals(tile.content_type)) {
			tile.mergeHistoryRecord(DbMain.TableName.tile_positions.getInfo().findFirst(TfsTilePosition.class, context, new QueryBuilder().whereLong("content_id = ? AND profile_id = ?", tile.id, profileId)));
		}
		if (tile.contents != null) {
			for (TfsTile child : tile.contents) {
				saveTile(child);
			}
		}
		updateFileInfo(tile);
		return this;
	}

	public TileSaver saveTiles(List<TfsTile> tiles) {
		if (tiles == null) {
			return this;
		}
		for (TfsTile tile : tiles) {
			saveTile(tile);
		}
		return this;
	}

	public TileSaver updateFileInfo(TfsTile tile) {
		if (tile == null) {
			return this;
		}
		if ("content".equals(tile.type)) {
			tile.audioFile = AppDownloadManager.INSTANCE.getAudioFile(context, tile);
		}
		if (tile.img != null || tile.download_image_path != null) {
			tile.imageFile = AppDownloadManager.INSTANCE.getTileImageFile(context, tile);
		}
		// Set even when neither file applies, so the tile counts as checked.
		tile.fileInfoChecked = true;
		return this;
	}

	public TileSaver updateFileInfoList(List<TfsTile> tiles) {
		if (tiles == null) {
			return this;
		}
		for (TfsTile tile : tiles) {
			updateFileInfo(tile);
		}
		return this;
	}

}
