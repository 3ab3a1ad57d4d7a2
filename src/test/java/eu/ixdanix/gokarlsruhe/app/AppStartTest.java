package eu.ixdanix.gokarlsruhe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import appserver.AppServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the app server replacement on a free port, the app's server setting pointed at it,
 * the manifest's launcher activity started as Android starts it, and a screenshot of what it
 * shows. Run on its own, this is how the app is started (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts, so each test begins from the same state.
        TestSupport.freshProcess();
        server = TestSupport.startServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is the one the manifest declares, so this test follows a change of
        // launcher activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume.
        final AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // The start asks the server for its API version, then tries a silent sign-in.
        TestSupport.settle();

        assertEquals(LoginActivity.class, launcher);
        assertEquals("Anmeldung", activity.getSupportActionBar().getTitle().toString());
        // No dialog means the server was reachable and its API version accepted; LoginTest shows
        // the dialogs otherwise.
        assertEquals(null, ShadowDialog.getLatestDialog());

        View root = activity.getWindow().getDecorView();
        // Uses the decor view's size after layout; a width or height of 0 would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, made absolute for the printed path.
        File shot = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(shot.length() > 0);
        System.out.println("Screenshot of the started app: " + shot);
    }
}
