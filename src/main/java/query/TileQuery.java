package query;

import android.database.DatabaseUtils;

import app.tfs.model.TfsTile;

/**
 * The WHERE clause that finds the stored row of one tile of one profile, e.g.
 * "id = 42 AND type = 'content' AND profile_id = 3". Values are escaped as SQL literals.
 */
public class TileQuery {

    private final Long id;
    private final String type;
    private final Long profileId;

    public TileQuery(TfsTile tile, Long profileId) {
        this(tile.id, tile.type, profileId);
    }

    public TileQuery(Long id, String type, Long profileId) {
        this.id = id;
        this.type = type;
        this.profileId = profileId;
    }

    private static String equalsClause(String column, Object value) {
        if (value == null) {
            return column + " IS NULL";
        }
        if (value instanceof Number) {
            return column + " = " + ((Number) value).longValue();
        }
        return column + " = " + DatabaseUtils.sqlEscapeString(value.toString());
    }

    public String build() {
        return equalsClause("id", id) + " AND " + equalsClause("type", type) + " AND "
                + equalsClause("profile_id", profileId);
    }
}
