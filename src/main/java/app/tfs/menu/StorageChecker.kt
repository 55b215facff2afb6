package app.tfs.menu

import android.os.Environment

/** Whether downloads can be stored: they go to the app's folders on external storage. */
class StorageChecker private constructor() {

    /** External storage is mounted and writable. */
    val isAvailable: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /** Storage is usable and has room for a download beyond [MIN_FREE_BYTES]. */
    fun hasEnoughSpace(): Boolean = isAvailable && freeBytes() > MIN_FREE_BYTES

    companion object {
        private const val MIN_FREE_BYTES = 100L * 1000 * 1000

        @JvmField
        val instance = StorageChecker()

        /** Bytes free on external storage. */
        @JvmStatic
        fun freeBytes(): Long = Environment.getExternalStorageDirectory().usableSpace
    }
}
