/*
 * Robolectric tests that drive the feedback screen from a signed-in MainActivity against the
 * replacement app server. setUp starts a fresh process and server, grants fine location, reports
 * Wi-Fi, signs a user in and opens the main window, then waits for two slogans and two categories
 * to be stored. The helpers then play the user's part in order: a GPS fix, opening the screen from
 * the floating button, a gallery photo, the entries, and sending. The tests check the stored rows,
 * media files, what the server received, the result codes handed back to MainActivity, the map
 * count after recreation, and the screen lock while recording audio.
 */
package eu.ixdanix.gokarlsruhe.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Surface;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import appserver.AppServer;

import com.google.android.gms.maps.SupportMapFragment;

import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.fragments.FBLocationPickerFragment;
import eu.ixdanix.gokarlsruhe.app.model.MLocationFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.model.MRouteFeedback;
import eu.ixdanix.gokarlsruhe.app.util.MediaUtil;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private Context context;
    private AppServer server;
    private MainActivity main;
    private DBHelper db;
    /**
     * Set by openFeedback; the incomplete-entry test hands the screen's result back to
     * MainActivity with this intent.
     */
    private Intent feedbackIntent;
    /**
     * Set by openFeedback so tests can recreate or destroy the screen they opened.
     */
    private ActivityController<FeedbackActivity> feedbackController;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        context = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(context);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.wifiConnected(context);
        TestSupport.signIn(context, "g-10");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.runStartedServices();
        db = DBHelper.getInstance(context);
        // The spinners need these entries: describe picks index 1 in each, and the incomplete test
        // uses slogan index 0.
        TestSupport.waitFor(() -> db.getSloganList(null, false).size() == 2 && db.getCategoryList(null, false).size() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The device's GPS reports a position. */
    private void gps(double latitude, double longitude) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Accuracy, time and elapsed realtime are all set, so the Location is complete in
        // Android's sense.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(location);
        TestSupport.settle();
    }

    /** The user taps the floating button and picks the kind of feedback. */
    private FeedbackActivity openFeedback(int kind) throws Exception {
        main.findViewById(R.id.fab).performClick();
        // The item index picks the kind: 0 stores an MLocationFeedback and 1 an MRouteFeedback, as
        // the tests below show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
        // The intent MainActivity started for a result is built into the screen under test.
        feedbackIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        TestSupport.bindableLocationTrackService();
        feedbackController = Robolectric.buildActivity(FeedbackActivity.class, feedbackIntent).setup();
        TestSupport.settle();
        return feedbackController.get();
    }

    private File pickPhotoFromGallery(FeedbackActivity activity, byte[] bytes) throws Exception {
        File photo = File.createTempFile("gallery", ".jpg");
        Files.write(photo.toPath(), bytes);
        activity.findViewById(R.id.btnAddImage).performClick();
        // Item 1 of the add-image dialog is the gallery. The picked file's URI comes back as the
        // result data, as a gallery app returns it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSupport.settle();
        return photo;
    }

    private void describe(FeedbackActivity activity, int slogan, int category, String description) {
        ((Spinner) activity.findViewById(R.id.spinner_slogan)).setSelection(slogan);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(category);
        ((RadioGroup) activity.findViewById(R.id.radiogroup_rating)).check(R.id.rating_pos);
        ((EditText) activity.findViewById(R.id.EditText_fb_description)).setText(description);
        // Lets the work the spinner selections queued on the main thread run before the caller
        // sends.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void send(FeedbackActivity activity) throws Exception {
        activity.findViewById(R.id.button_feedback_send).performClick();
        TestSupport.settle();
    }

    @Test
    public void placeReportIsStoredWithPositionEntriesPhotoAndMapImageAndReachesTheServer() throws Exception {
        gps(49.00937, 8.40444);
        FeedbackActivity activity = openFeedback(0);
        // The screen has already written a map image when it opens. Emptying it means a non-empty
        // file at the end proves a new snapshot was taken after the move.
        File mapImage = MediaUtil.getAlbumDir(context, Feedbacks.MediaType.IMAGE).listFiles()[0];
        Files.write(mapImage.toPath(), new byte[0]); // only a snapshot after the move fills it again
        // The second fix plus the my-location button moves the report to 49.01352, 8.40442; the
        // stored coordinate must be that point, not the first one.
        gps(49.01352, 8.40442);
        ((FBLocationPickerFragment) activity.getSupportFragmentManager().findFragmentByTag("TRACK_FRAGMENT"))
                .onMyLocationButtonClick();
        TestSupport.settle();
        byte[] photoBytes = "photo from the gallery".getBytes("UTF-8");
        pickPhotoFromGallery(activity, photoBytes);
        describe(activity, 1, 1, "Die Bank ist kaputt");
        send(activity);

        assertTrue(activity.isFinishing());
        // 3 is the result for a sent place report; the route test expects 4.
        assertEquals(3, shadowOf(activity).getResultCode());
        // Storing the media is awaited, because the screen finishing does not mean both media rows
        // are written.
        TestSupport.waitFor(() -> db.getMediaList(1L, null, true, null).size() == 2);
        MLocationFeedback stored = (MLocationFeedback) db.getFeedbackList(null, null, null, null, null).get(0);
        assertEquals(49.01352, stored.getCoordinate().getLatitude(), 1e-9);
        assertEquals(8.40442, stored.getCoordinate().getLongitude(), 1e-9);
        assertEquals("Die Bank ist kaputt", stored.getDescription());
        assertEquals(Feedbacks.Grades.POS, stored.getJudgement());
        assertEquals("Mehr Grün in der Stadt", stored.getSlogan().getText());
        assertEquals("Grünflächen", stored.getCategories().get(0).getName());
        List<MMediaReference> media = stored.getMediaReferences();
        assertEquals(2, media.size());
        // Media order: the gallery photo's copy first, then the map image.
        assertArrayEquals(photoBytes, Files.readAllBytes(new File(media.get(0).getAbsolutePath()).toPath()));
        assertEquals(mapImage.getAbsolutePath(), media.get(1).getAbsolutePath());
        assertTrue(mapImage.length() > 0);

        assertEquals(1, server.getFeedback().size());
        assertEquals(2, server.getFeedback().get(0).getMediaRefsCount());
        assertEquals(49.01352, server.getFeedback().get(0).getLocation().getCoordinate().getLatitude(), 1e-9);
        // Re-read by id so the references carry the hashes the server stored the bytes under.
        List<MMediaReference> sent = db.getFeedbackById(stored.getId()).getMediaReferences();
        assertArrayEquals(photoBytes, server.getMedia(sent.get(0).getHash()));
        assertArrayEquals(Files.readAllBytes(new File(sent.get(1).getAbsolutePath()).toPath()), server.getMedia(sent.get(1).getHash()));
    }

    @Test
    public void routeReportRecordsTheTrackedPointsAndReachesTheServer() throws Exception {
        gps(49.0000, 8.4000);
        FeedbackActivity activity = openFeedback(1);
        // Only fixes between start and stop count. The starting fix at 49.0000 is not recorded, so
        // the three later ones give 3 coordinates, the last at 49.0030.
        activity.findViewById(R.id.track_info_toggle_start).performClick();
        TestSupport.settle();
        gps(49.0010, 8.4010);
        gps(49.0020, 8.4020);
        gps(49.0030, 8.4030);
        activity.findViewById(R.id.track_info_toggle_stop).performClick();
        TestSupport.settle();
        describe(activity, 1, 1, "Radweg endet plötzlich");
        send(activity);

        assertEquals(4, shadowOf(activity).getResultCode());
        // Here the wait is on the server's copy, not on the local rows.
        TestSupport.waitFor(() -> server.getFeedback().size() == 1);
        MRouteFeedback stored = (MRouteFeedback) db.getFeedbackList(null, null, null, null, null).get(0);
        assertEquals(3, stored.getCoordinates().size());
        assertEquals(49.0030, stored.getCoordinates().get(2).getLatitude(), 1e-9);
        assertEquals(3, server.getFeedback().get(0).getRoute().getCoordinatesCount());
        assertEquals("Radweg endet plötzlich", server.getFeedback().get(0).getDescription());
    }

    @Test
    public void incompleteEntryStaysAndBackCancelsTheSession() throws Exception {
        FeedbackActivity activity = openFeedback(0);
        pickPhotoFromGallery(activity, new byte[]{1, 2, 3});
        // Slogan index 0 with the other entries filled makes the entry incomplete: the screen
        // stays open with a toast, and nothing is stored.
        describe(activity, 0, 1, "Ohne Motto");
        send(activity);

        assertFalse(activity.isFinishing());
        assertEquals(context.getString(R.string.feedback_incomplete), ShadowToast.getTextOfLatestToast());
        assertTrue(db.getFeedbackList(null, null, null, null, null).isEmpty());
        File album = MediaUtil.getAlbumDir(context, Feedbacks.MediaType.IMAGE);
        // Files stay in the album while the screen is open. After back, result 1 handed to
        // MainActivity removes both.
        assertEquals(2, album.listFiles().length); // the photo's copy and the map image

        activity.onBackPressed();
        feedbackController.pause().stop().destroy();
        assertEquals(1, shadowOf(activity).getResultCode());
        shadowOf(main).receiveResult(feedbackIntent, shadowOf(activity).getResultCode(), null);
        assertEquals(0, album.listFiles().length);
        assertTrue(db.getFeedbackList(null, null, null, null, null).isEmpty());
    }

    /**
     * Counts the SupportMapFragment children of the screen's TRACK_FRAGMENT.
     */
    private int mapsOfTheTrackFragment() {
        Fragment track = feedbackController.get().getSupportFragmentManager().findFragmentByTag("TRACK_FRAGMENT");
        int maps = 0;
        for (Fragment child : track.getChildFragmentManager().getFragments()) {
            if (child instanceof SupportMapFragment) {
                maps++;
            }
        }
        return maps;
    }

    @Test
    public void turningTheScreenKeepsOneMap() throws Exception {
        gps(49.0000, 8.4000);
        openFeedback(1);
        // Recreation is how Robolectric plays a screen turn; the track fragment must still hold
        // exactly one map.
        feedbackController.recreate();
        TestSupport.settle();
        assertEquals(1, mapsOfTheTrackFragment());

        // The route screen is destroyed before the place screen opens, so each kind is checked on
        // its own.
        feedbackController.pause().stop().destroy();
        openFeedback(0);
        feedbackController.recreate();
        TestSupport.settle();
        assertEquals(1, mapsOfTheTrackFragment());
    }

    @Test
    public void audioRecordingKeepsTheScreenAsItIsHeld() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A tablet, landscape by nature, held upright: portrait at rotation 90.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        FeedbackActivity activity = openFeedback(0);
        activity.findViewById(R.id.btnAddAudio).performClick();
        assertTrue(activity.findViewById(R.id.btnAddAudio).isSelected());
        // Recording locks the screen to the orientation it is held in, so turning the device does
        // not restart the screen mid-recording.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());

        activity.findViewById(R.id.btnAddAudio).performClick();
        // Stopping releases the lock back to the user's choice and leaves exactly one audio file.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
        assertEquals(1, MediaUtil.getAlbumDir(context, Feedbacks.MediaType.AUDIO).listFiles().length);
    }
}
