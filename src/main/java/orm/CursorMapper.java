package orm;

import android.database.Cursor;

import java.util.ArrayList;

import db.BaseRecord;
import db.Unpacker;
import kotlin.jvm.functions.Function0;

/**
 * Turns cursor rows into records.
 */
public final class CursorMapper {

    private CursorMapper() {
    }

    /**
     * Reads every row into a new record made by factory, then closes the cursor. A null cursor
     * gives an empty list.
     */
    public static <T extends BaseRecord> ArrayList<T> mapAll(Cursor cursor, Function0<? extends T> factory) {
        ArrayList<T> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        try {
            Unpacker unpacker = new Unpacker(cursor);
            while (cursor.moveToNext()) {
                T record = factory.invoke();
                unpacker.fill(record);
                list.add(record);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
