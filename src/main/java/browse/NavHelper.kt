package browse

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService.LibraryParams
import androidx.media3.session.MediaLibraryService.MediaLibrarySession
import androidx.media3.session.MediaSession
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.ListenableFuture

/**
 * The browse tree a media library service offers to browsers such as Android Auto. The service's
 * session callback hands each request to it with the service as context. onGetItem expands a
 * media id (an item, collection or playlist) to the playable items it stands for.
 */
interface NavHelper {
    fun onGetLibraryRoot(context: Context, session: MediaLibrarySession, browser: MediaSession.ControllerInfo, params: LibraryParams?): ListenableFuture<LibraryResult<MediaItem>>

    fun onGetChildren(context: Context, session: MediaLibrarySession, browser: MediaSession.ControllerInfo, parentId: String, page: Int, pageSize: Int, libraryParams: LibraryParams?): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>>

    fun onGetSearchResult(context: Context, session: MediaLibrarySession, browser: MediaSession.ControllerInfo, query: String, params: LibraryParams?): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>>

    fun onSearch(context: Context, session: MediaLibrarySession, browser: MediaSession.ControllerInfo, query: String, page: Int, pageSize: Int, params: LibraryParams?): ListenableFuture<LibraryResult<Void>>

    fun onGetItem(context: Context, mediaId: String?): ListenableFuture<List<MediaItem>>
}
