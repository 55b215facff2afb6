/*
 * Builds a key from type and id joined by a slash: podcast, 42 gives podcast/42.
 */
package app.header;

public abstract class ItemKeys {
    public static String getItemKey(ContentItem item) {
        return item.getType() + "/" + item.getId();
    }

    public static String getDownloadStatus(ContentItem item) {
        return null;
    }
}
