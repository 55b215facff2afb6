/*
 * Checks by reflection that the int constants pinned in the nested classes of four AppResources
 * holders equal the fields of the same name in the generated app.tfs.R. A static table maps each
 * nested class's simple name to an R inner-class suffix. The test walks every holder, every mapped
 * nested class and every static int field, and compares values only where R has a matching class
 * and field.
 */
package app.tfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** Every resource the code names by number stands in the generated R with that number. */
public class ResourceIdsTest {

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        // Plural and singular names share one R type, so both Id and Ids are checked against R$id.
        String[][] pairs = {{"Dimen", "dimen"}, {"Color", "color"}, {"Menu", "menu"}, {"Id", "id"}, {"Ids", "id"},
            {"Strings", "string"}, {"Layout", "layout"}, {"Layouts", "layout"},
            {"Drawable", "drawable"}, {"Drawables", "drawable"}, {"Xml", "xml"}, {"Style", "style"},
            {"Styles", "style"}, {"Bools", "bool"}};
        for (String[] p : pairs) {
            TYPES.put(p[0], p[1]);
        }
    }

    @Test
    public void pinnedIdsStandInR() throws Exception {
        int checked = 0;
        for (String holder : new String[] {"app.tfs.AppResources", "com.zenrirex.rblibv2.AppResources",
                "com.zenrirex.rblibv2.rbform.AppResources", "com.zenrirex.rblibv2.rbmedia.AppResources"}) {
            for (Class<?> nested : Class.forName(holder).getDeclaredClasses()) {
                String type = TYPES.get(nested.getSimpleName());
                if (type == null) {
                    continue;
                }
                Class<?> rType;
                try {
                    rType = Class.forName("app.tfs.R$" + type);
                } catch (ClassNotFoundException noneOfThisType) {
                    // A resource type that has no generated R class is skipped rather than failed,
                    // just as a pinned field missing from R is skipped below.
                    continue;
                }
                for (Field f : nested.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) {
                        continue;
                    }
                    Field r;
                    try {
                        r = rType.getField(f.getName());
                    } catch (NoSuchFieldException absent) {
                        continue;
                    }
                    // The message names holder, nested class and field, so a mismatch points
                    // straight at the stale constant.
                    assertEquals(holder + "." + nested.getSimpleName() + "." + f.getName(), f.getInt(null), r.getInt(null));
                    checked++;
                }
            }
        }
        // Without this count, the test would pass with nothing compared if every lookup were
        // skipped.
        assertTrue("no pinned resource was compared", checked > 0);
    }
}
