/*
 * Reads tile rows from the DbMain database to check whether a tile belongs to a profile and to
 * fill in a playlist's or collection's contents. populateContentsWithLimit first loads the
 * parent's tile_children rows, except for podcast collections. It then loads the content tiles, by
 * collection_id for collections or in chunks of child ids for playlists. It sorts them with
 * TrackOrderComparator and writes contents and isPartiallyDownloaded back onto the tile it was
 * given. The small factory objects give CursorMapper the blank instances it fills from rows.
 */
package app.tfs.db

import orm.CursorMapper
import query.QueryBuilder
import query.TileChecks

import android.content.Context
import android.provider.BaseColumns

import app.tfs.model.TfsTile
import app.tfs.model.TfsTileChild

import java.util.Comparator

object TileRepository {
    @JvmField val instance: TileRepository = this

    /**
     * Passes takeFirst as false, so no row limit is applied.
     */
    fun populateContents(context: Context, tile: TfsTile, completedOnly: Boolean): TfsTile {
        // by default, populate all contents of a media type that has contents.
        return populateContentsWithLimit(context, tile, completedOnly)
    }

    /**
     * Counts rows that match profile, type and id, selecting only _ID. The result is true when at
     * least one such row exists.
     */
    fun isInProfile(tile: TfsTile, profileId: Long): Boolean {
        val count = TileChecks.count(DbMain.TableName.tiles.createQuery()
                .whereLong("profile_id = ?", profileId)
                .whereString("type = ?", tile.type)
                .whereLong("id = ?", tile.id)
                .select(BaseColumns._ID)
                .query(DbMain.instance.database))
        return count > 0
    }

    fun populateContentsWithLimit(context: Context, tile: TfsTile, completedOnly: Boolean, takeFirst: Boolean = false): TfsTile {
        // Tiles of any other type come back unchanged.
        if (listOf("playlist", "collection").contains(tile.type)) {
            val profileId: Long? = tile.getProfileId(context)
            // Here, type is playlist or collection, so only podcast collections skip the child
            // query and get a null list.
            val t_children: MutableList<TfsTileChild>? = if (tile.content_type != "podcast" || tile.type != "collection") {
                val query: QueryBuilder = DbMain.TableName.tile_children.createQuery()
                        .whereLong("profile_id = ?", profileId)
                        .whereLong("parent_id = ?", tile.id)
                        .whereString("parent_type = ?", tile.type)
                // For a playlist, this leaves at most one child, so at most one content tile can
                // be loaded for it.
                if (takeFirst) query.limit(1)
                CursorMapper.mapAll(
                        query
                                .orderBy("parent_order")
                                .query(DbMain.instance.database),
                        TileChildFactory
                )
            } else {
                // podcast collections are ordered by track_num
                null
            }
            var contentTiles: MutableList<TfsTile> = mutableListOf()
            // Collection contents come from collection_id on content rows, not from tile_children.
            // In that case the child list only drives the sort order and the partial-download
            // count.
            if (tile.type == "collection") {
                val query: QueryBuilder = DbMain.TableName.tiles.createQuery()
                        .whereLong("profile_id = ?", profileId)
                        .whereLong("collection_id = ?", tile.id)
                        .whereString("type = ?", "content")
                if (completedOnly) {
                    query.whereString("download_status = ?", "complete")
                }
                if (takeFirst) query.limit(1)
                contentTiles = CursorMapper.mapAll(
                        query
                                .orderBy("track_num")
                                .query(DbMain.instance.database),
                        CollectionTileFactory
                )
            } else if (tile.type == "playlist") {
                // query the children's ids in chunks of 100
                val chunks: List<List<TfsTileChild>> = (t_children
                        ?: emptyList()).chunked(100)
                contentTiles = mutableListOf()
                for (children in chunks) {
                    contentTiles.addAll(CursorMapper.mapAll(
                            DbMain.TableName.tiles.createQuery()
                                    .whereLong("profile_id = ?", profileId)
                                    .whereIn("id", children.map { it.child_id })
                                    .whereString("type = ?", "content")
                                    .let {
                                        if (completedOnly) {
                                            it.whereString("download_status = ?", "complete")
                                        }
                                        it
                                    }
                                    .query(DbMain.instance.database),
                            ContentTileFactory
                    ))
                }
            }
            // Lists with zero or one item need no sort.
            if (contentTiles.size > 1) {
                contentTiles.sortWith(TrackOrderComparator(t_children))
            }
            tile.contents = ArrayList(contentTiles)
            // Because && binds tighter than ||, the condition covers playlists and non-podcast
            // collections, so podcast collections keep their earlier flag. With 10 children and 7
            // completed tiles under completedOnly, 7 < 10 sets the flag to true.
            if (tile.type == "playlist" || tile.type == "collection" && tile.content_type != "podcast") {
                tile.isPartiallyDownloaded = t_children == null || contentTiles.size < t_children.size
            }
        }
        return tile
    }

    /**
     * Each tile ranks by its position in the child list when that list exists, and only otherwise
     * by track_num or 0. With children ids [5, 3, 9], tile 3 ranks 1 and tile 9 ranks 2. A tile
     * not in the list gets -1, because indexOfFirst returns -1 rather than null, so it sorts
     * first. Items are cast to TfsTile. Each comparison scans the whole list, so it costs time in
     * proportion to the list's length.
     */
    private class TrackOrderComparator internal constructor(private val list: List<TfsTileChild>?) : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            val t1 = o1 as TfsTile
            val t2 = o2 as TfsTile
            val t1Order = (list?.indexOfFirst { it.child_id == t1.id } ?: t1.track_num ?: 0)
                    .toInt()
            val t2Order = (list?.indexOfFirst { it.child_id == t2.id } ?: t2.track_num ?: 0)
                    .toInt()
            return compareValues(t1Order, t2Order)
        }

    }

    /**
     * These factories hand CursorMapper.mapAll a new empty instance each time they are invoked;
     * both tile factories build a plain TfsTile.
     */
    private object TileChildFactory : () -> TfsTileChild{
        override fun invoke(): TfsTileChild {
            return TfsTileChild()
        }
    }
    private object CollectionTileFactory : () -> TfsTile{
        override fun invoke(): TfsTile {
            return TfsTile()
        }
    }
    private object ContentTileFactory : () -> TfsTile{
        override fun invoke(): TfsTile {
            return TfsTile()
        }
    }
}
