/*
 * Copies the signed-in profile, token and offline limit from the legacy SQLite row keyed
 * "persist:root" into app state, then deletes the old cache directory under filesDir. isNeeded is
 * true only while the done flag is unset and the legacy database file exists. The row's value is
 * JSON whose user field is itself a JSON string, so parsing happens in two stages. A query or
 * parse failure is logged and swallowed, so execute still deletes the cache and returns 0, and
 * markDone then sets the flag.
 */
package migrations

import query.QueryBuilder
import android.content.Context
import android.content.SharedPreferences
import app.tfs.db.DbStandardLegacy
import app.tfs.migrations.model.PersistRoot
import app.tfs.migrations.model.PersistRootUser
import app.tfs.model.TfsProfile
import app.tfs.api.GsonProvider
import menu.MenuState
import util.DateFormatter
import util.FileUtils
import util.Logger
import java.io.File
import java.util.Date
import java.util.UUID

/**
 * Migrates profile and user data from localStorage (stored in SQLite) to the app state
 * and deletes the legacy cache directory.
 */
class LegacyStandardMigration(
    context: Context,
    migrationPrefs: SharedPreferences
) : MigrationRunner.Migration(context, migrationPrefs) {
    /**
     * Versions are compared as plain strings, so this timestamp sorts ahead of
     * FixMissingArtistsMigration's "2024-01-19..." value.
     */
    override val version = "2024-01-16T14:39:31" // This one goes first

    /**
     * run only sets the done flag, so runAllMigrations marks this migration complete without
     * copying any data or deleting the cache.
     */
    override fun run() {
        setMigrated()
    }

    override fun isNeeded(): Boolean {
        if (prefs.getBoolean(migrationKey, false)) {
            Logger.info(TAG, "hasRun")
            return false
        }

        val dbExists = DbStandardLegacy.getInstance().getDatabaseFile(context).exists()

        Logger.info(TAG, "isNeeded: $dbExists")
        return dbExists
    }

    override fun markDone(result: Int) {
        // Only a zero result sets the flag; every path of execute that completes returns 0.
        if (result != 0)
            return

        setMigrated()
    }

    private fun setMigrated() {
        prefs.edit().putBoolean(migrationKey, true).apply()
    }

    override fun execute(): Int {
        Logger.info(TAG, "Starting")
        val gson = GsonProvider.getGson()

        try {
            QueryBuilder()
                .where("key = ?", "persist:root")
                .from("catalystLocalStorage")
                .query(DbStandardLegacy.getInstance().database)?.use { it.apply {
                    if (moveToFirst()) {
                        Logger.info(TAG, "profileCursor.moveToFirst()")
                        val idx = getColumnIndex("value")
                        // A SQL NULL value is handled like a missing row, so nothing is copied.
                        val value = if (isNull(idx)) null else getString(idx)
                        if (value != null) {
                            Logger.info(TAG, "persistRoot != null")

                            val parsedPersistRoot = gson.fromJson(value, PersistRoot::class.java)
                            if (parsedPersistRoot != null && parsedPersistRoot.user != null) {
                                // The user field holds a nested JSON string, hence the second
                                // fromJson call.
                                val parsedUser = gson.fromJson(
                                    parsedPersistRoot.user,
                                    PersistRootUser::class.java
                                )

                                if (parsedUser != null && parsedUser.profile != null) {
                                    Logger.info(TAG, "parsedUser?.profile != null")

                                    val profile = TfsProfile()

                                    // Set properties from parsedUser
                                    profile.id = parsedUser.profile.id
                                    profile.user_id = parsedUser.profile.user_id
                                    profile.name = parsedUser.profile.name
                                    profile.img = parsedUser.profile.avatar_url
                                    // The legacy flag is an integer; only the value 1 maps to
                                    // true.
                                    profile.pin_required = parsedUser.profile.pin_required == 1

                                    app.appState.profile.set(profile)
                                    Logger.info(TAG, "profile: " + profile.name)
                                    app.appState.token.set(parsedUser.token)
                                    // A new random device id is generated rather than carried over
                                    // from the legacy data.
                                    app.appState.deviceId.set(UUID.randomUUID().toString())
                                    app.appState.maxOfflineDays.set((parsedUser.maxOfflineDays))
                                    app.appState.lastKnownTime.set(System.currentTimeMillis())

                                    MenuState.reset(context)

                                    // This is set only when a profile was parsed, so
                                    // migrationState stays untouched if the legacy row is missing
                                    // or unreadable.
                                    app.appState.migrationState.set("needed")

                                }
                            }
                        }
                    }
                } }
        } catch (t: Throwable) {
            Logger.error(TAG, "Error migrating profile", t)
        }


        Logger.info(TAG, "Deleting files")

        // Deletion runs whether or not the profile copy succeeded.
        val cacheDir = File(context.filesDir, "cache")
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            FileUtils.deleteRecursive(cacheDir)
        }

        Logger.info(TAG, "Done")
        return 0
    }

    val migrationKey: String
        get() = TAG

    companion object {
        @JvmStatic private val TAG = "LegacyStandardMigration"
    }
}
