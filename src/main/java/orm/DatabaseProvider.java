/*
 * A ContentProvider base that maps each URI to a registered table name and runs query, insert,
 * delete and update on one SQLite database opened on first use. The setters, configure and
 * registerTables must run before the first getDatabase call, because the helper takes the file
 * name and version when it is built. onUpgrade drops only the tables registered by the time it
 * runs. Insert, delete and update notify observers of the URI after the database call returns, and
 * close drops the helper so the next access opens it again.
 */
package orm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import app.tfs.menu.AppUtil;

/**
 * A ContentProvider over one SQLite database file. Each registered table is reached at
 * content://authority/TABLE (the path is matched case-insensitively). The database is opened on
 * first use, not in onCreate, so a provider can be made just to look for its file.
 */
public abstract class DatabaseProvider extends ContentProvider {

    private String authority;
    private String databaseName;
    /**
     * Defaults to 1 so a helper can be built without configure; SQLiteOpenHelper rejects versions
     * below 1.
     */
    private int version = 1;
    private boolean debug;
    /**
     * Kept in registration order; table() returns the first case-insensitive match, and onUpgrade
     * drops every entry.
     */
    private final ArrayList<String> tables = new ArrayList<>();
    private SQLiteOpenHelper helper;

    public void configure(String authority, String dbName, int version, boolean debug) {
        this.authority = authority;
        this.databaseName = dbName;
        this.version = version;
        this.debug = debug;
    }

    public void setDatabaseName(String name) {
        this.databaseName = name;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Registers the constants of the enum as table names.
     */
    public void registerTables(Class<? extends Enum<?>> tableEnum) {
        for (Enum<?> table : tableEnum.getEnumConstants()) {
            tables.add(table.name());
        }
    }

    /**
     * The CREATE statements run when the database file is first created; none by default.
     */
    protected String[] createStatements() {
        // An empty array means onCreate creates nothing, so a new file has no tables until a
        // subclass overrides this.
        return new String[0];
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private Context context() {
        // When the provider has no context, the app-wide context from AppUtil is used, so database
        // access and notifications still work.
        Context context = getContext();
        return context != null ? context : AppUtil.applicationContext;
    }

    public File getDatabaseFile(Context context) {
        return context.getDatabasePath(databaseName);
    }

    public synchronized SQLiteDatabase getDatabase() {
        // The method is synchronized, so concurrent first calls build only one helper.
        if (helper == null) {
            helper = new SQLiteOpenHelper(context(), databaseName, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (String sql : createStatements()) {
                        db.execSQL(sql);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // The tables hold copies of server data: older layouts are dropped and made
                    // anew.
                    for (String table : tables) {
                        // The table name is concatenated into the SQL, which is safe only because
                        // it comes from enum constant names.
                        db.execSQL("DROP TABLE IF EXISTS " + table);
                    }
                    onCreate(db);
                }
            };
        }
        // The first open of the file runs onCreate or onUpgrade inside this call.
        return helper.getWritableDatabase();
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
            // Clearing the field makes the next getDatabase build a new helper with the current
            // name and version.
            helper = null;
        }
    }

    private String table(Uri uri) {
        String segment = uri.getLastPathSegment();
        for (String table : tables) {
            if (table.equalsIgnoreCase(segment)) {
                return table;
            }
        }
        // A null segment fails equalsIgnoreCase as well, so a URI with no path also ends here.
        throw new IllegalArgumentException("Unknown table: " + uri);
    }

    private void notifyChange(Uri uri) {
        Context context = context();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * A "limit" query parameter on the URI ("n" or "offset,n") limits the rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (debug) {
            Log.d("DatabaseProvider", table(uri) + " WHERE " + selection + " ORDER BY " + sortOrder);
        }
        // The limit value goes to SQLite unchanged; "10,20" skips 10 rows and returns up to 20.
        return getDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
    }

    @Override
    public String getType(Uri uri) {
        // This uses the registered spelling, not the URI's: authority a.b and table USERS give
        // vnd.android.cursor.dir/a.b.USERS.
        return "vnd.android.cursor.dir/" + authority + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow throws on a constraint failure, so then no change is notified and no URI
        // is returned.
        long id = getDatabase().insertOrThrow(table(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getDatabase().delete(table(uri), selection, selectionArgs);
        // Observers are notified even when no row matched.
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }
}
