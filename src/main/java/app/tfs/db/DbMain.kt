/*
 * Runs a content-provider database on top of orm.DatabaseProvider. onCreate publishes the provider
 * in a static instance and configures it as "app.tfs.prod_tfs", database "tfs", version 8. It
 * registers the TableName enum and then hands over to the superclass. createStatements supplies
 * the schema for five tables. TableName ties each table name to a content URI under the same
 * "app.tfs.prod_tfs" prefix.
 */
package app.tfs.db

import android.net.Uri

class DbMain : orm.DatabaseProvider() {
    override fun onCreate(): Boolean {
        // The instance is assigned first, so it is set before the superclass's onCreate runs. Code
        // such as TileRepository reads DbMain.instance.database, and reading this lateinit
        // property before onCreate throws.
        instance = this
        super.configure("app.tfs.prod_tfs", "tfs", 8, false)
        registerTables(TableName::class.java)
        return super.onCreate()
    }

    /**
     * The tiles_lookup index on (profile_id, type, id) matches the three filters used by
     * TileRepository.isInProfile. tile_children links a parent to its children by type and id
     * within a profile, ordered by parent_order.
     */
    override fun createStatements(): Array<String> = arrayOf(
        "CREATE TABLE tiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, type TEXT, profile_id INTEGER, " +
            "content_type TEXT, title TEXT, title_hebrew TEXT, img TEXT, length INTEGER, track_num INTEGER, " +
            "artist_id INTEGER, collection_id INTEGER, in_library INTEGER, subscribed INTEGER, followed INTEGER, " +
            "mine INTEGER, download_status TEXT, download_date TEXT, download_failed_count INTEGER, " +
            "download_format TEXT, download_audio_path TEXT, download_image_path TEXT, " +
            "was_directly_downloaded INTEGER, sync_status INTEGER, json TEXT)",
        "CREATE INDEX tiles_lookup ON tiles (profile_id, type, id)",
        "CREATE TABLE tile_children (_id INTEGER PRIMARY KEY AUTOINCREMENT, parent_type TEXT, parent_id INTEGER, " +
            "child_type TEXT, child_id INTEGER, profile_id INTEGER, parent_order INTEGER)",
        "CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT, cache_type INTEGER, " +
            "timestamp INTEGER)",
        "CREATE TABLE stream_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id INTEGER, content_type TEXT, " +
            "seconds INTEGER, current INTEGER, device_id TEXT, profile_id INTEGER, streamed_at TEXT)",
        "CREATE TABLE tile_positions (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id INTEGER, profile_id INTEGER, " +
            "content_type TEXT, current INTEGER, updated_at TEXT)"
    )

    enum class TableName : orm.TableInfo  {
        tiles, tile_children, cache, stream_logs, tile_positions;
        private val uri: Lazy<Uri> = lazy { Uri.parse("content://app.tfs.prod_tfs/" + name.uppercase()) }

        override fun getName(): String {
            // The lowercase constant names match the CREATE TABLE names exactly, so renaming a
            // constant changes which table it targets.
            return name
        }

        override fun getUri(): Uri {
            return uri.value
        }
    }

    companion object {
        /**
         * Java callers reach this through a static DbMain.getInstance().
         */
        @get:JvmStatic
        lateinit var instance: DbMain
    }
}
