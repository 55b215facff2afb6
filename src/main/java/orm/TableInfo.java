package orm;

import android.net.Uri;

import db.TableRepository;
import query.QueryBuilder;

/**
 * A table of a {@link DatabaseProvider}: its SQL name and its content URI. Implemented by the
 * table enums of the providers.
 */
public interface TableInfo {

    String getName();

    Uri getUri();

    /**
     * The repository that reads and writes rows of this table.
     */
    default TableRepository getInfo() {
        return new TableRepository(getUri());
    }

    /**
     * A query builder that already selects from this table.
     */
    default QueryBuilder createQuery() {
        return new QueryBuilder().from(getName());
    }
}
