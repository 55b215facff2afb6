/*
 * An ItemAdapter that also exposes its items as a raw List.
 */
package app.tfs.adapter;

import java.util.List;

public interface ItemListSource
        extends ItemAdapter {
    List getItems();
}
