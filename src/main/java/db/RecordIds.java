package db;

/**
 * Moves row ids between the Long that SQLite returns and the Integer id the records keep.
 */
public final class RecordIds {

    private RecordIds() {
    }

    @SuppressWarnings("unchecked")
    public static void setIdAsLong(TableRepository.Row<?> row, Long id) {
        ((TableRepository.Row<Integer>) row).setDbId(id == null ? null : Math.toIntExact(id));
    }

    public static Long getIdAsLong(TableRepository.Row<?> row) {
        Object id = row.getDbId();
        return id == null ? null : ((Number) id).longValue();
    }
}
