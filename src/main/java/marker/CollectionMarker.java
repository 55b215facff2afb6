package marker;

/**
 * Marks a read-only collection type.
 */
public interface CollectionMarker {
}
