package db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import query.QueryBuilder;

/**
 * Reads and writes records of one table through its provider's content URI.
 */
public class TableRepository {

    /**
     * A record with a row id ("_id").
     */
    public interface Row<ID> {
        ID getDbId();

        void setDbId(ID id);

        void setIDAsLong(Long id);
    }

    private final Uri uri;

    public TableRepository(Uri uri) {
        this.uri = uri;
    }

    private Uri queryUri(QueryBuilder q) {
        String limit = q.limitClause();
        return limit == null ? uri : uri.buildUpon().appendQueryParameter("limit", limit).build();
    }

    private static <T extends BaseRecord> T newRecord(Class<T> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + cls.getName(), e);
        }
    }

    /**
     * Every row matching q (with its order, limit and offset); never null.
     */
    public <T extends BaseRecord> ArrayList<T> query(Class<T> cls, Context context, QueryBuilder q) {
        ArrayList<T> list = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(queryUri(q), null, q.selection(), q.selectionArgs(), q.orderClause())) {
            if (c == null) {
                return list;
            }
            Unpacker unpacker = new Unpacker(c);
            while (c.moveToNext()) {
                T record = newRecord(cls);
                record.unpack(unpacker);
                list.add(record);
            }
        }
        return list;
    }

    public <T extends BaseRecord> T findFirst(Class<T> cls, Context context, QueryBuilder q) {
        ArrayList<T> list = query(cls, context, new QueryBuilder(q).limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * where is a complete WHERE clause without arguments (see TileQuery).
     */
    public <T extends BaseRecord> T findFirst(Class<T> cls, Context context, String where) {
        try (Cursor c = context.getContentResolver().query(uri.buildUpon().appendQueryParameter("limit", "1").build(), null, where, null, null)) {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            T record = newRecord(cls);
            record.unpack(new Unpacker(c));
            return record;
        }
    }

    /**
     * Inserts the record and gives it the new row id.
     */
    public <T extends BaseRecord> void insert(Context context, T record) {
        Uri row = context.getContentResolver().insert(uri, Packer.pack(record));
        if (row != null && record instanceof Row) {
            ((Row<?>) record).setIDAsLong(ContentUris.parseId(row));
        }
    }

    /**
     * Updates the row with the record's id.
     */
    public <T extends BaseRecord> int update(Context context, T record) {
        Long id = RecordIds.getIdAsLong((Row<?>) record);
        return update(context, record, new QueryBuilder().whereLong("_id = ?", id));
    }

    /**
     * Writes the record's columns (all but the row id) into every row matching q.
     */
    public <T extends BaseRecord> int update(Context context, T record, QueryBuilder q) {
        ContentValues values = Packer.pack(record);
        values.remove("_id");
        return context.getContentResolver().update(uri, values, q.selection(), q.selectionArgs());
    }

    /**
     * Updates the first row matching q and takes over its id, or inserts the record when no row
     * matches.
     */
    public <T extends BaseRecord> void upsert(Context context, T record, QueryBuilder q) {
        ContentResolver resolver = context.getContentResolver();
        Long id = null;
        try (Cursor c = resolver.query(uri.buildUpon().appendQueryParameter("limit", "1").build(),
                new String[]{"_id"}, q.selection(), q.selectionArgs(), null)) {
            if (c != null && c.moveToFirst()) {
                id = c.getLong(0);
            }
        }
        if (id == null) {
            insert(context, record);
            return;
        }
        ((Row<?>) record).setIDAsLong(id);
        update(context, record);
    }

    public int delete(Context context, QueryBuilder q) {
        return context.getContentResolver().delete(uri, q.selection(), q.selectionArgs());
    }

    public int deleteAll(Context context) {
        return context.getContentResolver().delete(uri, null, null);
    }
}
