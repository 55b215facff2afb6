package query;

import android.database.Cursor;

/**
 * Checks on query results.
 */
public final class TileChecks {

    private TileChecks() {
    }

    /**
     * The number of rows in the cursor, which is closed afterwards; 0 for a null cursor.
     */
    public static int count(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
