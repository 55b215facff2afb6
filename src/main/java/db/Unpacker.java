package db;

import android.database.Cursor;

/**
 * Reads the columns of the cursor's current row. A column that is absent or SQL NULL reads as
 * null.
 */
public class Unpacker {

    private final Cursor cursor;

    public Unpacker(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Fills record from the current row.
     */
    public void fill(BaseRecord record) {
        record.unpack(this);
    }

    private int index(String column) {
        int i = cursor.getColumnIndex(column);
        return i >= 0 && !cursor.isNull(i) ? i : -1;
    }

    public Integer getInt(String column) {
        int i = index(column);
        return i < 0 ? null : cursor.getInt(i);
    }

    public Long getLong(String column) {
        int i = index(column);
        return i < 0 ? null : cursor.getLong(i);
    }

    public String getString(String column) {
        int i = index(column);
        return i < 0 ? null : cursor.getString(i);
    }

    public Boolean getBoolean(String column) {
        int i = index(column);
        return i < 0 ? null : cursor.getLong(i) != 0;
    }
}
