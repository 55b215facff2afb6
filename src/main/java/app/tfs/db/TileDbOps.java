/*
 * Saves tiles and their parent-child link rows per profile, and removes them together with related
 * rows and files that nothing else still uses. A save writes the tile row; for a playlist or
 * collection, saveChildren then upserts link rows, saves each child and prunes links to children
 * no longer listed. For content, the save also writes the matching artist and collection tiles
 * when they are missing from the profile. A removal deletes the row, optionally cascades to
 * children, drops artist, collection and parent tiles left without content, deletes audio and
 * image files no longer referenced, and fires change events. The tiles and link queries filter by
 * profile_id, but the file reference counts do not.
 */
package app.tfs.db;

import query.QueryBuilder;

import util.DateFormatter;
import util.ListUtils;

import events.TileEvents;
import app.download.AppDownloadManager;

import android.content.ContentValues;
import android.content.Context;

import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTile;
import app.tfs.model.TfsTileChild;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public abstract class TileDbOps {

	/**
	 * With preserveIds null or empty, every child of the parent in this profile is a candidate for
	 * removal; each removed child goes through removeTile without cascading or a delete event.
	 */
	private static void removeChildren(Context context, TfsTile parent, long profileId, ArrayList<Long> preserveIds, boolean checkOtherParentReferences) {
		QueryBuilder query = new QueryBuilder()
			.whereLong("profile_id = ?", profileId)
			.whereLong("parent_id = ?", parent.id)
			.whereString("parent_type = ?", parent.type);
		if (preserveIds != null && !preserveIds.isEmpty()) {
			query.whereNotIn("child_id", preserveIds);
		}
		ArrayList<TfsTileChild> children = DbMain.TableName.tile_children.getInfo().query(TfsTileChild.class, context, query);
		if (children != null && !children.isEmpty()) {
			for (TfsTileChild tileChild : children) {
				if (checkOtherParentReferences) {
					// One or more links to the same child from any other parent in this profile
					// keep the child.
					boolean otherRefs = new QueryBuilder().select("count(_id)")
						.from(DbMain.TableName.tile_children.name())
						.whereLong("child_id = ?", tileChild.child_id)
						.whereString("parent_id != ? OR parent_type != ?", Long.toString(tileChild.parent_id), tileChild.parent_type)
						.whereLong("profile_id = ?", profileId)
						.queryLong(DbMain.getInstance().getDatabase()) > 0;
					if (otherRefs) {
						continue;
					}
				}
				// Only children stored with type "content" are found, so playlist or collection
				// children are never removed here.
				TfsTile content = DbMain.TableName.tiles.getInfo().findFirst(TfsTile.class, context, new QueryBuilder()
					.from(DbMain.TableName.tiles.name())
					.whereString("type = ?", "content")
					.whereLong("id = ?", tileChild.child_id)
					.whereLong("profile_id = ?", profileId));
				// keep content that was downloaded directly
				if (content == null || (checkOtherParentReferences && ListUtils.isTrue(content.was_directly_downloaded))) {
					continue;
				}
				removeTile(context, content, profileId, false, false);
			}
		}
	}

	/**
	 * Throws if id or type is null, and overwrites tile.profile_id with the given profile.
	 */
	private static void removeTile(Context context, TfsTile tile, long profileId, boolean removeChildren, boolean markDeleted) {
		tile.profile_id = profileId;

		if (tile.id == null) {
			throw new IllegalStateException("ID required");
		}
		if (tile.type == null) {
			throw new IllegalStateException("Type required");
		}

		// The row is deleted first so that the count queries below see only other rows: a count
		// above zero means another reference still exists.
		DbMain.TableName.tiles.getInfo().delete(context, new QueryBuilder()
			.whereLong("profile_id = ?", profileId)
			.whereLong("id = ?", tile.id)
			.whereString("type = ?", tile.type));

		// The cascade passes checkOtherParentReferences true, so children shared with another
		// parent or downloaded directly survive.
		if (("playlist".equals(tile.type) || "collection".equals(tile.type)) && removeChildren) {
			removeChildren(context, tile, profileId, null, true);
		}

		if ("content".equals(tile.type)) {
			// Example: if this was the last content row in the profile with artist_id 7, the
			// artist tile with id 7 is deleted too.
			if (tile.artist_id != null) {
				boolean otherRefs = new QueryBuilder()
					.select("count(_id)")
					.whereLong("artist_id = ?", tile.artist_id)
					.whereLong("profile_id = ?", profileId)
					.whereString("type = ?", "content")
					.from(DbMain.TableName.tiles.name())
					.queryLong(DbMain.getInstance().getDatabase()) > 0;
				if (!otherRefs) {
					DbMain.TableName.tiles.getInfo().delete(context, new QueryBuilder()
						.whereLong("id = ?", tile.artist_id)
						.whereLong("profile_id = ?", profileId)
						.whereString("type = ?", "artist"));
				}
			}
			// Only podcasts remove their collection this way, and only once no content row in the
			// profile still carries that collection_id.
			if ("podcast".equals(tile.content_type) && tile.collection_id != null) {
				boolean otherRefs = new QueryBuilder()
					.select("count(_id)")
					.whereLong("collection_id = ?", tile.collection_id)
					.whereLong("profile_id = ?", profileId)
					.whereString("type = ?", "content")
					.from(DbMain.TableName.tiles.name())
					.queryLong(DbMain.getInstance().getDatabase()) > 0;
				if (!otherRefs) {
					DbMain.TableName.tiles.getInfo().delete(context, new QueryBuilder()
						.whereLong("id = ?", tile.collection_id)
						.whereLong("profile_id = ?", profileId)
						.whereString("type = ?", "collection"));
				}
			}
			// Each parent that linked this content is reloaded; a parent whose populated contents
			// come back null or empty is removed as well, without cascading.
			ArrayList<TfsTileChild> parentRefs = DbMain.TableName.tile_children.getInfo().query(TfsTileChild.class, context, new QueryBuilder()
				.whereLong("profile_id = ?", profileId)
				.whereLong("child_id = ?", tile.id)
				.whereString("child_type = ?", tile.type));
			for (TfsTileChild parentRef : parentRefs) {
				TfsTile parentTile = DbMain.TableName.tiles.getInfo().findFirst(TfsTile.class, context, new QueryBuilder()
					.whereLong("id = ?", parentRef.parent_id)
					.whereString("type = ?", parentRef.parent_type)
					.whereLong("profile_id = ?", profileId));
				if (parentTile == null) {
					continue;
				}
				TileRepository.instance.populateContents(context, parentTile, false);
				if (parentTile.contents != null && parentTile.contents.size() > 0) {
					continue;
				}
				removeTile(context, parentTile, profileId, false, false);
			}
			// The count is not filtered by profile, so the same content saved under two profiles
			// keeps its audio file until both rows are gone.
			File file = AppDownloadManager.INSTANCE.getAudioFile(context, tile);
			if (file.exists()) {
				boolean otherRefs = new QueryBuilder()
					.select("count(_id)")
					.whereLong("id = ?", tile.id)
					.whereString("type = ?", "content")
					.from(DbMain.TableName.tiles.name())
					.queryLong(DbMain.getInstance().getDatabase()) > 0;
				if (!otherRefs) {
					file.delete();
				}
			}
		}
		// The image file is kept while any tile of any type or profile still has the same img
		// value.
		if (tile.img != null) {
			File file = AppDownloadManager.INSTANCE.getTileImageFile(context, tile);
			if (file.exists()) {
				boolean otherRefs = new QueryBuilder()
					.select("count(_id)")
					.whereString("img = ?", tile.img)
					.from(DbMain.TableName.tiles.name())
					.queryLong(DbMain.getInstance().getDatabase()) > 0;
				if (!otherRefs) {
					file.delete();
				}
			}
		}

		// Removes only the link rows where this tile is the parent, in this profile.
		DbMain.TableName.tile_children.getInfo().delete(context, new QueryBuilder()
			.whereLong("profile_id = ?", profileId)
			.whereString("(parent_id = ? AND parent_type = ?)", Long.toString(tile.id), tile.type));

		// Clears the download fields on the passed object so listeners notified next see it as not
		// downloaded.
		tile.download_status = null;
		tile.download_date = null;

		TileEvents.notifyTileChanged(tile);
		// Only deleteTile passes true; nested removals pass false, so one public delete emits a
		// single true on the changes stream.
		if (markDeleted) {
			TileEvents.getChanges().onNext(true);
		}
	}

	/**
	 * The profile must be non-null, since its id scopes every delete.
	 */
	public static void deleteTile(Context context, TfsTile tile, TfsProfile profile, boolean removeChildren) {
		removeTile(context, tile, profile.id, removeChildren, true);
	}

	/**
	 * Writes only the three flags, through the content resolver on the tiles URI, to the row
	 * matching id, type and profile.
	 */
	public static void updateLibraryFlags(Context context, TfsTile tile, TfsProfile profile) {
		ContentValues values = new ContentValues();
		values.put("in_library", tile.isInLibrary());
		values.put("subscribed", tile.isSubscribed());
		values.put("followed", tile.isFollowed());
		QueryBuilder q = new QueryBuilder()
			.whereLong("id = ?", tile.id)
			.whereString("type = ?", tile.type)
			.whereLong("profile_id = ?", profile.id);

		context.getContentResolver().update(DbMain.TableName.tiles.getUri(), values, q.selection(), q.selectionArgs());
	}

	/**
	 * Positions start at 1, so the first child gets 1. The upsert key covers both ends and the
	 * profile, so re-saving updates a link's position instead of adding a duplicate. Without
	 * recursiveSave only the links are written; old links are left as they are.
	 */
	private static void saveChildren(Context context, TfsTile parent, long profileId, boolean recursiveSave) {
		if (parent == null || parent.contents == null) {
			return;
		}
		ArrayList<Long> childIds = new ArrayList<>();
		int index = 0;
		for (TfsTile child : parent.contents) {
			index++;
			TfsTileChild tileChild = new TfsTileChild(parent.type, parent.id, child.type, child.id, profileId, index);
			DbMain.TableName.tile_children.getInfo().upsert(context, tileChild, new QueryBuilder()
				.whereString("parent_type = ?", tileChild.parent_type)
				.whereLong("parent_id = ?", tileChild.parent_id)
				.whereString("child_type = ?", tileChild.child_type)
				.whereLong("child_id = ?", tileChild.child_id)
				.whereLong("profile_id = ?", tileChild.profile_id));
			// Each child is saved with this tile as parentTile, so it can inherit the parent's
			// download date.
			if (recursiveSave) {
				saveTileInternal(context, child, profileId, false, false, parent);
				childIds.add(child.id);
			}
		}
		// Links to children that were not in this save's contents are pruned after all children
		// are written.
		if (recursiveSave) {
			removeChildren(context, parent, profileId, childIds, true);
		}
	}

	/**
	 * Entry point for a top-level save; it has no parent tile.
	 */
	public static TfsTile saveTile(Context context, TfsTile tile, Long profileId, boolean recursiveSave, boolean merge) {
		return saveTileInternal(context, tile, profileId, recursiveSave, merge, null);
	}

	private static TfsTile saveTileInternal(Context context, TfsTile tile, Long profileId, boolean recursiveSave, boolean merge, TfsTile parentTile) {
		tile.profile_id = profileId;

		// A null id is allowed only when merging; such a tile is inserted below and given a
		// derived id.
		if (tile.id == null && !merge) {
			throw new IllegalStateException("ID required");
		}
		if (tile.type == null) {
			throw new IllegalStateException("Type required");
		}

		// Example: a collection with 12 contents and no length gets length 12.
		if (("collection".equals(tile.type) || "playlist".equals(tile.type)) && tile.length == null && tile.contents != null) {
			tile.length = (long) tile.contents.size();
		}

		QueryBuilder q = null;
		TfsTile existing = null;
		if (tile.id != null) {
			q = new QueryBuilder()
				.whereLong("id = ?", tile.id)
				.whereLong("profile_id = ?", profileId)
				.whereString("type = ?", tile.type);
			existing = DbMain.TableName.tiles.getInfo().findFirst(TfsTile.class, context, q);
		}
		// A stored row with sync_status 1 blocks the save and throws.
		if (existing != null && existing.sync_status != null && existing.sync_status == 1) {
			throw new IllegalStateException("Unsynced changes");
		}

		// The flag is sticky: true if this save is recursive or the stored row already had it.
		tile.was_directly_downloaded = recursiveSave || (existing != null && ListUtils.isTrue(existing.was_directly_downloaded));
		tile.sync_status = 0;
		// Setting existing.download_status to "requested" makes the check below skip the
		// "complete" branch, so a partially downloaded tile is requested again even if the stored
		// row was complete.
		if (recursiveSave && tile.isPartiallyDownloaded) {
			tile.was_directly_downloaded = true;
			if (existing != null) {
				existing.download_status = "requested";
			}
		} else if (existing != null && "error".equals(existing.download_status)) {
			tile.was_directly_downloaded = existing.was_directly_downloaded;
		}
		// A completed download keeps its stored status and date; otherwise the tile is requested
		// with the parent's download date if it has one, or now.
		if (existing != null && "complete".equals(existing.download_status)) {
			tile.download_status = existing.download_status;
			tile.download_date = existing.download_date;
		} else {
			tile.download_status = "requested";
			if (parentTile != null && parentTile.download_date != null) {
				tile.download_date = parentTile.download_date;
			} else {
				tile.download_date = DateFormatter.getDateFormat().format(new Date());
			}
		}
		// Merging marks the tile complete whatever the branch above chose.
		if (merge) {
			tile.download_status = "complete";
		}

		tile.download_failed_count = 0;

		if (q == null) {
			// tiles without an id get a negative one derived from their row id
			DbMain.TableName.tiles.getInfo().insert(context, tile);
			tile.id = tile._id * -1L;
			// Example: a row inserted with _id 57 gets id -57, and this second write stores that
			// id on the row.
			DbMain.TableName.tiles.getInfo().update(context, tile);
		} else {
			// q is non-null here, so the upsert matches by id, profile and type.
			DbMain.TableName.tiles.getInfo().upsert(context, tile, q);
		}

		// Children are saved after the write so that a derived negative id is already set when the
		// link rows are built.
		if ("playlist".equals(tile.type) || "collection".equals(tile.type)) {
			saveChildren(context, tile, profileId, recursiveSave);
		}

		// Only the artist whose id equals artist_id is saved, non-recursively and only when absent
		// from the profile, taking the content's content_type if it has none.
		if ("content".equals(tile.type) && tile.artist_id != null && tile.artists != null && !tile.artists.isEmpty()) {
			for (TfsTile artist : tile.artists) {
				if (ListUtils.areEqual(tile.artist_id, artist.id)) {
					artist.type = "artist";
					if (!TileRepository.instance.isInProfile(artist, profileId)) {
						if (artist.content_type == null) {
							artist.content_type = tile.content_type;
						}
						saveTile(context, artist, profileId, false, false);
					}
				}
			}
		}

		// Skipped when the collection is the parent currently being saved, since that row was just
		// written.
		if ("content".equals(tile.type) && tile.collection_id != null && (parentTile == null || !"collection".equals(parentTile.type) || !ListUtils.areEqual(parentTile.id, tile.collection_id))) {
			TfsTile collection = tile.getCollection(true);
			collection.type = "collection";
			if (!TileRepository.instance.isInProfile(collection, profileId)) {
				saveTile(context, collection, profileId, false, false);
			}
		}

		// Children saved by this tile run with recursiveSave false, so only the top-level tile
		// prefetches: its contents if any, otherwise itself.
		if (recursiveSave) {
			if (tile.contents != null && !tile.contents.isEmpty()) {
				AppDownloadManager.INSTANCE.prefetchTiles(context, tile.contents);
			} else {
				AppDownloadManager.INSTANCE.prefetchTiles(context, Collections.singletonList(tile));
			}
		}
		return tile;
	}

}
