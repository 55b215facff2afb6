/*
 * Launches the app once under Robolectric against a local stub API server and saves a screenshot
 * of its first screen. The class hooks start the server, then publish its base URL in the
 * tfs.server system property before the test runs. Afterwards they stop the server and clear the
 * property. The test finds the launcher activity through the package manager, drives it to
 * visible, lets the main looper run, then draws the decor view to a PNG.
 */
package app.tfs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubserver.StubServer;

/**
 * The start command: starts the stub API server, then starts the app as Android does (the launcher intent,
 * resolved through the manifest, with MyApp as the application) and writes a PNG of the screen it shows to
 * target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 is passed and the URL in use is read back from baseUrl() rather than built here.
        server = StubServer.start(0);
        System.setProperty("tfs.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("tfs.server");
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Only the first launcher match is used; an empty result throws here and fails the run.
        ResolveInfo info = found.get(0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // The intent gets the resolved component set explicitly, and setup() takes the activity
        // through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(cls, launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        AppHarness.windowShown(activity);
        // Sixty rounds of 100 ms looper time, each with 10 ms of real sleep, give about 6 s for
        // loads to post results before drawing.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        assertNotNull(root);
        // NATIVE graphics mode lets this draw render real pixels at the laid-out size of the
        // 411x891dp xxhdpi screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + cls.getName() + " with " + RuntimeEnvironment.getApplication().getClass().getName()
                + "; screen written to " + out.getAbsolutePath());
    }
}
