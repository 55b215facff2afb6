/*
 * Builds a form with the app theme, adds a titled section and then a second section inside it, and
 * checks where each one lands. The top-level layout holds only the outer section, and the inner
 * section goes into the outer section's content layout.
 */
package com.zenrirex.rblibv2.rbform;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import com.zenrirex.widget.FormLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README example's form: a section added inside another lands in that section's content layout. */
@RunWith(RobolectricTestRunner.class)
public class FormBuilderTest {

    @Test
    public void nestedSectionGoesIntoItsParent() {
        FormLayout layout = new FormLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), app.tfs.R.style.AppTheme));
        FormSection outer = new FormBuilder(layout).addSectionWithTitle("Account");
        outer.addSectionWithTitle("Details");
        assertEquals(1, layout.getChildCount());
        assertEquals(1, outer.getInflateIntoLayout().getChildCount());
    }
}
