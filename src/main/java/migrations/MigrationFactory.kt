/*
 * Supplies the migrations that MigrationRunner adds to FixMissingArtistsMigration before filtering
 * them and sorting them by version.
 */
package migrations

import android.content.Context
import android.content.SharedPreferences

object MigrationFactory {
    fun createMigrations(context: Context, migrationPrefs: SharedPreferences): List<MigrationRunner.Migration> {
        return listOf(
            LegacyStandardMigration(context, migrationPrefs)
        )
    }
}
