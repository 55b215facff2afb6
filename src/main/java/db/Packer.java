package db;

import android.content.ContentValues;

/**
 * Collects a record's columns into ContentValues. A null value is written as SQL NULL, except for
 * the row id "_id", which is left out so that SQLite assigns it.
 */
public class Packer {

    private final ContentValues values = new ContentValues();

    public static ContentValues pack(BaseRecord record) {
        Packer packer = new Packer();
        record.pack(packer);
        return packer.values;
    }

    private boolean skip(String key, Object value) {
        return value == null && "_id".equals(key);
    }

    public void putInt(String key, Integer value) {
        if (!skip(key, value)) values.put(key, value);
    }

    public void putLong(String key, Long value) {
        if (!skip(key, value)) values.put(key, value);
    }

    public void putString(String key, String value) {
        if (!skip(key, value)) values.put(key, value);
    }

    public void putBoolean(String key, Boolean value) {
        values.put(key, value == null ? null : (value ? 1 : 0));
    }
}
