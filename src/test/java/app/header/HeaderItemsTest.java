/*
 * Robolectric unit tests of row classes that need no running activity: one binds a single section
 * holder to two sections in turn, and the other checks equality of tile rows.
 */
package app.header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.TextView;
import app.tfs.R;
import app.tfs.model.TfsTile;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import recycler.ItemListAdapter;

/** Rules the dashboard and list rows rest on. */
@RunWith(RobolectricTestRunner.class)
public class HeaderItemsTest {

    /** A row recycled from one section to another no longer follows the first section's updates. */
    @Test
    public void recycledSectionRowKeepsItsNewSection() {
        // The theme wrapper lets the section layout's theme attributes resolve when it is
        // inflated.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        CollectionSection first = new CollectionSection("First", "first", "music", null).configureColumns(context, 1, 2).showLoadingPlaceholders();
        CollectionSection second = new CollectionSection("Second", "second", "music", null).configureColumns(context, 1, 2).showLoadingPlaceholders();
        ItemListAdapter outer = new ItemListAdapter(new ArrayList<>(), null, true);
        CollectionSection.CollectionSectionHolder holder = first.createHolder(
                LayoutInflater.from(context).inflate(first.getLayoutRes(), null, false), outer);
        // Binding the same holder to first and then to second mimics recycling; afterwards only
        // second may update it, so the later setItems on first must leave the title showing
        // Second.
        first.bindHolder(outer, holder, 0, Collections.emptyList());
        second.bindHolder(outer, holder, 0, Collections.emptyList());
        ArrayList<TfsTile> tiles = new ArrayList<>();
        tiles.add(new TfsTile("music", "content", 1));
        first.setItems(tiles);
        assertEquals("Second", ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
    }

    /** Tile rows are told apart by identifier and index, not by the text they join into. */
    @Test
    public void rowsWhoseIdAndIndexJoinAlikeDiffer() {
        // Identifier 10 with index 12 and identifier 101 with index 2 both join to the text 1012,
        // so equality built on that text would treat these two rows as one.
        TfsTile ten = new TfsTile("music", "content", 10);
        TfsTile hundredOne = new TfsTile("music", "content", 101);
        assertNotEquals(new ListTileItem(ten, 12, null), new ListTileItem(hundredOne, 2, null));
        assertNotEquals(new SquarePhotoItem(ten, 12, null), new SquarePhotoItem(hundredOne, 2, null));
        assertEquals(new ListTileItem(ten, 12, null), new ListTileItem(new TfsTile("music", "content", 10), 12, null));
    }
}
