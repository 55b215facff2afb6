package migrations

import android.content.Context
import android.content.SharedPreferences
import app.tfs.MyApp
import io.reactivex.rxjava3.core.Single

class MigrationRunner(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("app_migrations", Context.MODE_PRIVATE)
    /**
     * Built once at construction, holding only migrations that were pending then, sorted by
     * version; hasPendingMigrations reflects that moment, not later runs.
     */
    private val migrations: List<Migration> = loadMigrations()

    abstract class Migration(
        val context: Context,
        migrationPrefs: SharedPreferences
    ) {
        val prefs: SharedPreferences = migrationPrefs
        val app: MyApp = MyApp.getInstance(context)
        abstract val version: String
        abstract fun run()
        abstract fun isNeeded(): Boolean

        abstract fun execute(): Int
        abstract fun markDone(result: Int)

        companion object
    }

    private fun loadMigrations(): List<Migration> {
        // Combine migrations from both sources
        return (listOf(
            FixMissingArtistsMigration(context, prefs)
        ) + MigrationFactory.createMigrations(context, prefs))
            .filter { it.isNeeded() }
            .sortedWith(VersionComparator())
            .toList()
    }

    /**
     * Runs all pending migrations in the order of their version strings.
     *
     * This method is blocking; [runAsync] wraps it in a callable.
     *
     * @return Status code:
     *         0 = Migrations completed or not needed
     *         2 = A migration returned 2; the remaining migrations were skipped
     */
    private fun runPendingMigrations(): Int {
        for (m in migrations) {
            // Checked again because a migration may have been marked done after this list was
            // built.
            if (!m.isNeeded()) continue

            val status = m.execute()

            // Called with every status, including failures; each migration decides whether to
            // record itself as done.
            m.markDone(status)

            if (status == 2)
                return status
        }
        return 0
    }

    public fun runAllMigrations() {
        for (m in migrations) {
            // Calls run() instead of execute(): LegacyStandardMigration only records itself as
            // done, and FixMissingArtistsMigration does nothing.
            m.run()
        }
    }

    public fun hasPendingMigrations(): Boolean {
        return migrations.isNotEmpty()
    }

    fun runAsync(): Single<Int> {
        return Single.fromCallable { runPendingMigrations() }
    }

    class VersionComparator : Comparator<Migration> {
        /**
         * Plain string comparison: same-format timestamps sort in time order, e.g.
         * "2024-01-16T14:39:31" before "2024-01-19T12:57:49".
         */
        override fun compare(a: Migration, b: Migration): Int = compareValues(a.version, b.version)
    }
}
