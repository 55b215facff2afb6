package app.tfs.db

import android.net.Uri

class DbMain : O.b_2() {
    override fun onCreate(): Boolean {
        // Set before setup so DbMain.instance is ready for TileRepository queries.
        instance = this
        // This authority must match the one in the TableName URIs.
        super.l("app.tfs.prod_tfs", "tfs", 8, false)
        a(TableName::class.java)
        return super.onCreate()
    }

    enum class TableName : O.e_2  {
        tiles, tile_children, cache, stream_logs, tile_positions;
        private val uri: Lazy<Uri> = lazy { Uri.parse("content://app.tfs.prod_tfs/" + name.uppercase()) }

        override fun getName(): String {
            return name
        }

        override fun getUri(): Uri {
            return uri.value
        }
    }

    companion object {
        @get:JvmStatic
        lateinit var instance: DbMain
    }
}
