/*
 * Pages through content tiles 200 at a time. For each tile whose artist_id matches an entry in its
 * own artists list, it saves that entry as an artist tile under the current profile, unless a tile
 * with the same id, profile and type already exists. isNeeded checks a boolean preference under
 * migrationKey, and markDone sets it whatever the result code, so a run that returned -1 is not
 * retried.
 */
package migrations

import query.QueryBuilder
import android.content.Context
import android.content.SharedPreferences
import app.tfs.db.DbMain
import app.tfs.db.TileDbOps
import app.tfs.model.TfsTile

class FixMissingArtistsMigration(
    context: Context,
    migrationPrefs: SharedPreferences
) : MigrationRunner.Migration(context, migrationPrefs) {
    override val version = "2024-01-19T12:57:49"

    override fun run() {}

    override fun isNeeded(): Boolean {
        return !prefs.getBoolean(migrationKey, false)
    }

    override fun markDone(result: Int) {
        prefs.edit().putBoolean(migrationKey, true).apply()
    }

    override fun execute(): Int {
        try {
            val profileId = (app.appState.profile.get())?.id

            // Without an active profile there is nothing to attach artist tiles to, so this
            // returns 0 and the runner's markDone still records the migration as done.
            if (profileId == null) {
                return 0
            }

            var cont = true
            var offset = 0
            while (cont) { // content tiles are read page by page
                val limit = 200

                val contentTiles: List<TfsTile> = DbMain.TableName.tiles.info.query(
                    TfsTile::class.java, context,
                    QueryBuilder()
                        .where("type = ?", "content")
                        .limit(limit)
                        .offset(offset)
                )

                // Example: 450 content tiles give pages of 200, 200 and 50, and the short third
                // page ends the loop; with exactly 400 tiles, one extra empty page is read before
                // stopping.
                cont = contentTiles.size == limit // continue if the page was full
                offset += limit

                for (contentTile in contentTiles) {
                    if (contentTile.artist_id != null) {
                        val artistTile = contentTile.artists?.filter {
                            it.id == contentTile.artist_id
                        }?.firstOrNull()

                        if (artistTile != null) {
                            // Type and profile are set on the embedded artist before the lookup so
                            // the duplicate check matches "artist" rows of the current profile.
                            artistTile.type = "artist"
                            artistTile.profile_id = profileId
                            val existingTile = DbMain.TableName.tiles.info.findFirst(
                                TfsTile::class.java, context,
                                QueryBuilder()
                                    .where("id = ?", artistTile.id)
                                    .where("profile_id = ?", profileId)
                                    .where("type = ?", artistTile.type)
                            )
                            if (existingTile == null) {
                                TileDbOps.saveTile(context, artistTile, profileId, false, false)
                            }
                        }
                    }
                }
            }

            return 0
        } catch (t: Throwable) {
            // A failure partway through ends the migration with -1, while tiles saved from earlier
            // pages stay saved.
            return -1
        }
    }

    val migrationKey: String
        get() = "FixMissingArtistsInDownloadsMigration"

    companion object
}
