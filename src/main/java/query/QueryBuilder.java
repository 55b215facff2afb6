package query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Builds a SELECT (or just a WHERE clause with its arguments) step by step. Every where call adds
 * one condition, joined with AND; values are bound as arguments, never pasted into the SQL. A null
 * value turns "= ?" into "IS NULL" and "!= ?" into "IS NOT NULL".
 */
public class QueryBuilder {

    private final ArrayList<String> columns = new ArrayList<>();
    private String table;
    private String selection = "";
    private final ArrayList<String> args = new ArrayList<>();
    private final ArrayList<String> order = new ArrayList<>();
    private Integer limit;
    private Integer offset;

    public QueryBuilder() {
    }

    public QueryBuilder(QueryBuilder copy) {
        columns.addAll(copy.columns);
        table = copy.table;
        selection = copy.selection;
        args.addAll(copy.args);
        order.addAll(copy.order);
        limit = copy.limit;
        offset = copy.offset;
    }

    public static List<String> listOf(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    public QueryBuilder select(String expr) {
        columns.add(expr);
        return this;
    }

    public QueryBuilder from(String table) {
        this.table = table;
        return this;
    }

    /**
     * Adds the condition sel; each "?" in it takes the next value. An array among the values is
     * spread into its elements.
     */
    public QueryBuilder where(String sel, Object... values) {
        ArrayList<Object> flat = new ArrayList<>();
        if (values == null) {
            flat.add(null);
        } else {
            for (Object v : values) {
                if (v instanceof Object[]) {
                    flat.addAll(Arrays.asList((Object[]) v));
                } else {
                    flat.add(v);
                }
            }
        }
        StringBuilder sql = new StringBuilder();
        int next = 0;
        for (int i = 0; i < sel.length(); i++) {
            char c = sel.charAt(i);
            if (c != '?') {
                sql.append(c);
                continue;
            }
            Object v = next < flat.size() ? flat.get(next) : null;
            next++;
            if (v != null) {
                sql.append('?');
                args.add(v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v));
                continue;
            }
            String before = sql.toString().replaceAll("\\s+$", "");
            if (before.endsWith("!=") || before.endsWith("<>")) {
                sql.setLength(before.substring(0, before.length() - 2).stripTrailing().length());
                sql.append(" IS NOT NULL");
            } else if (before.endsWith("=")) {
                sql.setLength(before.substring(0, before.length() - 1).stripTrailing().length());
                sql.append(" IS NULL");
            } else {
                sql.append("NULL");
            }
        }
        return addCondition(sql.toString());
    }

    private QueryBuilder addCondition(String condition) {
        selection = selection.isEmpty() ? "(" + condition + ")" : selection + " AND (" + condition + ")";
        return this;
    }

    public QueryBuilder whereLong(String sel, Long... values) {
        return where(sel, (Object[]) values);
    }

    public QueryBuilder whereString(String sel, String... values) {
        return where(sel, (Object[]) values);
    }

    public QueryBuilder whereInt(String sel, Integer value) {
        return where(sel, value);
    }

    /**
     * column IN (values); an empty list matches no row.
     */
    public QueryBuilder whereIn(String column, Collection<?> values) {
        if (values.isEmpty()) {
            return addCondition("0");
        }
        return where(column + " IN (" + placeholders(values.size()) + ")", values.toArray());
    }

    /**
     * column NOT IN (values); an empty list excludes nothing.
     */
    public QueryBuilder whereNotIn(String column, Collection<?> values) {
        if (values.isEmpty()) {
            return this;
        }
        return where(column + " NOT IN (" + placeholders(values.size()) + ")", values.toArray());
    }

    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Adds all conditions of group as one condition: AND ( ... ).
     */
    public QueryBuilder whereGroup(QueryBuilder group) {
        if (group.selection.isEmpty()) {
            return this;
        }
        args.addAll(group.args);
        return addCondition(group.selection);
    }

    /**
     * Joins everything so far and the conditions of group with OR: ( ... ) OR ( ... ).
     */
    public QueryBuilder orGroup(QueryBuilder group) {
        if (group.selection.isEmpty()) {
            return this;
        }
        args.addAll(group.args);
        selection = selection.isEmpty() ? "(" + group.selection + ")"
                : "(" + selection + " OR (" + group.selection + "))";
        return this;
    }

    public QueryBuilder orderBy(String column) {
        order.add(column);
        return this;
    }

    public QueryBuilder orderByDesc(String column) {
        order.add(column + " DESC");
        return this;
    }

    public QueryBuilder limit(int limit) {
        this.limit = limit;
        return this;
    }

    public QueryBuilder offset(int offset) {
        this.offset = offset;
        return this;
    }

    /**
     * The WHERE clause without the keyword, or null when there is no condition.
     */
    public String selection() {
        return selection.isEmpty() ? null : selection;
    }

    public String[] selectionArgs() {
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }

    /**
     * The ORDER BY clause without the keyword, or null.
     */
    public String orderClause() {
        return order.isEmpty() ? null : String.join(", ", order);
    }

    /**
     * The LIMIT clause in SQLite's "offset,limit" form, or null.
     */
    public String limitClause() {
        if (limit == null && offset == null) {
            return null;
        }
        String count = limit == null ? Integer.toString(Integer.MAX_VALUE) : Integer.toString(limit);
        return offset == null ? count : offset + "," + count;
    }

    public String[] projection() {
        return columns.isEmpty() ? null : columns.toArray(new String[0]);
    }

    /**
     * Runs the SELECT on db. The caller closes the cursor.
     */
    public Cursor query(SQLiteDatabase db) {
        return db.query(table, projection(), selection(), selectionArgs(), null, null, orderClause(), limitClause());
    }

    /**
     * Runs the SELECT and returns the first column of the first row (0 when there is no row),
     * e.g. for a count(...) select.
     */
    public long queryLong(SQLiteDatabase db) {
        try (Cursor c = query(db)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0L;
        }
    }

    public int queryInt(SQLiteDatabase db) {
        return (int) queryLong(db);
    }
}
