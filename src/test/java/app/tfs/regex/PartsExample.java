/*
 * Produces printed output rather than assertions. It builds a form section with every row kind in
 * a themed Robolectric context, lays it out at the configured phone width, renders it to a PNG and
 * prints the view tree. It then prints sample results from the regex helpers, the character
 * helpers and the backpressure exception's factory.
 */
package app.tfs.regex;

import static org.robolectric.Shadows.shadowOf;

import com.zenrirex.rblibv2.rbform.FormBuilder;
import com.zenrirex.rblibv2.rbform.FormSection;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ContextThemeWrapper;
import app.backpressure.MissingRequestException;
import com.zenrirex.widget.FormLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example of the public parts that nothing in the app calls: the form builder (a section with each kind of row,
 * drawn to target/screenshots/form.png), the regex helpers and the backpressure exception, with results printed.
 * Run: mvn -B -ntp test -Dtest=PartsExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PartsExample {

    @Test
    public void run() throws Exception {
        // The app theme is wrapped around the application so the form's views can resolve themed
        // attributes.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), app.tfs.R.style.AppTheme);
        FormLayout layout = new FormLayout(context);
        FormBuilder form = new FormBuilder(layout);
        FormSection section = form.addSectionWithTitle("Account");
        section.addTextRow();
        section.addButtonRow();
        section.addImageRow();
        section.addLinkRow();
        section.addSwitchRow();
        section.addSpacer();
        // Runs anything the builder posted to the main looper before the layout is measured.
        shadowOf(Looper.getMainLooper()).idle();

        // This is the pixel width of the w411dp qualifier at xxhdpi: 411 dp × 3 = 1233 px.
        int width = 1233;
        // The width is exact and the height unconstrained, so the measured height is what the rows
        // need.
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, width, layout.getMeasuredHeight());
        // createBitmap rejects a zero height, so an empty layout still gets a 1-pixel-high bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, layout.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap is transparent, so it is filled white to keep the PNG readable.
        bitmap.eraseColor(0xFFFFFFFF);
        layout.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/form.png");
        // The path is relative to the working directory, which is the project root under a Maven
        // run.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("form: " + describe(layout, "") + "\n  drawn to " + out.getAbsolutePath());

        String input = "Play 12 songs, then 7 more";
        // The input holds two matches of a number, a space and a word: "12 songs" from index 5 up
        // to 13, and "7 more" from 20 up to 26.
        Matcher matcher = Pattern.compile("(\\d+) (\\w+)").matcher(input);
        MatchData first = RegexUtils.findMatch(matcher, 0, input);
        // Index 10 lies inside the first match, within "songs".
        MatchData second = RegexUtils.findMatch(matcher, 10, input);
        System.out.println("findMatch from 0: range " + first.getRange() + " groups " + first.getGroups());
        System.out.println("findMatch from 10: range " + second.getRange() + " group 1 range "
                + RegexUtils.getGroupRange(matcher, 1));
        System.out.println("charsMatch('a','A', ignoreCase) = " + CharHelper.charsMatch('a', 'A', true)
                + ", without = " + CharHelper.charsMatch('a', 'A', false)
                + "; isSurrogate('\\uD83C') = " + CharHelper.isSurrogate('\uD83C') + ", isSurrogate('x') = " + CharHelper.isSurrogate('x'));
        System.out.println("MissingRequestException.create(): " + MissingRequestException.create().getMessage());
    }

    /**
     * Renders the view tree as indented lines, two spaces per level, with each TextView's text in
     * quotes. Buttons extend TextView, so their labels appear too.
     */
    private static String describe(View v, String indent) {
        StringBuilder s = new StringBuilder("\n" + indent + v.getClass().getSimpleName());
        if (v instanceof android.widget.TextView) {
            s.append(" \"").append(((android.widget.TextView) v).getText()).append('"');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(describe(((ViewGroup) v).getChildAt(i), indent + "  "));
            }
        }
        return s.toString();
    }
}
