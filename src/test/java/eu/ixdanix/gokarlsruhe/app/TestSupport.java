/*
 * Puts the Robolectric device into the state Android and a signed-in user would leave: fresh
 * process singletons, started services, a bindable location service, a local server, a signed-in
 * user, a Wi-Fi connection and a ready place report. freshProcess must run first in each test,
 * before app code touches DBHelper, SharedData, ServiceManager, MainService or EventBus, because
 * it nulls their static fields. signIn and useServer write the state those classes read later.
 * settle and waitFor step the main looper in 20 ms slices while real time passes, so work posted
 * back to the main thread gets to finish.
 */
package eu.ixdanix.gokarlsruhe.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import appserver.AppServer;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.FirebaseMessaging;

import eu.ixdanix.gokarlsruhe.app.common.LocationTrackService;
import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.model.MCategory;
import eu.ixdanix.gokarlsruhe.app.model.MCoordinate;
import eu.ixdanix.gokarlsruhe.app.model.MEntityHeader;
import eu.ixdanix.gokarlsruhe.app.model.MLocationFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.model.MSlogan;
import eu.ixdanix.gokarlsruhe.app.model.MUser;
import eu.ixdanix.gokarlsruhe.app.util.MediaUtil;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;
import eu.ixdanix.gokarlsruhe.app.net.ServiceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Helpers that set the emulated device up as a user and the system would. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Each test runs as a fresh install on a device with its own ANDROID_ID and external storage: the app's process-wide
     * singletons start empty.
     */
    public static void freshProcess() throws Exception {
        // A fixed ANDROID_ID, so any id derived from it is the same in every test; signIn copies
        // it into SharedData as the device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        // Code that checks the external storage state finds it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Nulls each static field by name so the next getInstance builds a new object against this
        // test's application; a renamed field fails here with NoSuchFieldException.
        clear(DBHelper.class, "instance");
        clear(SharedData.class, "instance");
        clear(ServiceManager.class, "services");
        clear(ServiceManager.class, "idToken");
        clear(eu.ixdanix.gokarlsruhe.app.common.MainService.class, "instance");
        // Resetting the default bus drops subscribers registered by earlier tests.
        clear(EventBus.class, "defaultInstance");
        // Long-running services must be created again in this test, so none counts as already
        // running.
        RUNNING_SERVICES.clear();
        // The topics are copied before the loop in case unsubscribing changes the set being
        // iterated.
        for (String topic : new HashSet<>(FirebaseMessaging.getInstance().getSubscribedTopics())) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    /**
     * Class names of non-intent services already created in this test. A later start intent for
     * the same class is dropped rather than creating a second instance.
     */
    private static final Set<String> RUNNING_SERVICES = new HashSet<>();

    /** Does what Android does for the services the app asked to start: creates and starts them. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        // Reads the queue until it is empty, so start intents queued by services run in this loop
        // are handled too.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // Each intent gets a new IntentService that handles it and is then destroyed.
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent().destroy();
            } else if (RUNNING_SERVICES.add(type.getName())) {
                // Start command with no flags and start id 1.
                Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Android creates the location service when an activity binds it: call this right before the
     * activity that binds it starts.
     */
    public static LocationTrackService bindableLocationTrackService() {
        Context context = RuntimeEnvironment.getApplication();
        // The binder from onBind(null) is registered for the service's component, and the returned
        // instance lets a test inspect the service the activity will be bound to.
        LocationTrackService service = Robolectric.buildService(LocationTrackService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, LocationTrackService.class), service.onBind(null));
        return service;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // Setting with a null target works only on static fields; a final field would fail with
        // IllegalAccessException.
        f.set(null, null);
    }

    /** Points the app's server setting at the replacement. */
    public static void useServer(Context context, int port) {
        // commit, not apply, so the values are on disk before the caller goes on. The host keeps
        // its scheme and the port is stored as text.
        context.getSharedPreferences("SP_NAME", Context.MODE_PRIVATE).edit()
                .putString("SP_APP_SERVER_HOST", "http://127.0.0.1")
                .putString("SP_APP_SERVER_PORT", String.valueOf(port)).commit();
    }

    public static AppServer startServer(Context context) throws Exception {
        // The server is started with 0, and whatever port it reports is written into the settings.
        AppServer server = new AppServer(0);
        useServer(context, server.getPort());
        return server;
    }

    /** The state sign-in leaves: a registered user row, the current user and the ID token in use. */
    public static MUser signIn(Context context, String googleId) {
        String idToken = Auth.GoogleSignInApi.getSignInResultFromIntent(
                GoogleSignInAccount.userPicks(googleId, googleId + "@example.org", "Erika", "Muster"))
                .getSignInAccount().getIdToken();
        // -1L marks a user not yet stored; the user returned by insertUser becomes the current
        // user.
        MUser user = DBHelper.getInstance(context).insertUser(new MUser(-1L, googleId, idToken,
                "https://accounts.google.com", "Erika", "Muster", googleId + "@example.org", "", true));
        SharedData.getInstance().setCurrentUser(user);
        SharedData.getInstance().setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // ServiceManager gets the same token as the stored user, so calls made after sign-in carry
        // it.
        ServiceManager.updateIdToken(context, idToken);
        return user;
    }

    /** The device is connected to a WLAN. */
    public static void wifiConnected(Context context) {
        // Sets the active network to a connected, available Wi-Fi network with subtype 0.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Lets the device run for a while, for outcomes that show no sign of being done. */
    public static void settle() throws InterruptedException {
        // The condition only watches the clock, and 1.5 s is under waitFor's 10 s limit, so this
        // never throws.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Lets time pass on the device's main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs main-looper tasks due in the next 20 ms of device time before each check, so
            // the condition sees what posted callbacks did.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one that becomes true on the last
            // pass still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // A real sleep gives worker threads time to make progress between looper steps.
            Thread.sleep(20);
        }
    }

    /** A place report with a photo, ended the way the feedback session ends it. */
    public static MLocationFeedback placeReport(Context context, String description, byte[] photo) throws Exception {
        MSlogan slogan = new MSlogan(new MEntityHeader(), 0, UUID.randomUUID(), CommonFields.FeedbackType.ALL, "Motto", false);
        // The slogan is stored before the feedback points to it.
        DBHelper.getInstance(context).insertOrUpdateSlogan(slogan);
        // The photo bytes are written to a new image file, so the hash and size below describe
        // that file.
        File file = MediaUtil.createMediaFile(context, Feedbacks.MediaType.IMAGE, null);
        Files.write(file.toPath(), photo);
        MLocationFeedback feedback = new MLocationFeedback();
        feedback.setEntityHeader(new MEntityHeader());
        feedback.setSlogan(slogan);
        feedback.setDescription(description);
        feedback.setJudgement(Feedbacks.Grades.NEG);
        feedback.setCoordinate(new MCoordinate(-1, 49.0, 8.4, 1L));
        feedback.addCategoryToList(new MCategory(new MEntityHeader(), 0, UUID.randomUUID(), CommonFields.FeedbackType.ALL, "Grün"));
        // The media reference carries the written file's hash and the photo's byte count.
        feedback.addMediaToList(new MMediaReference(new MEntityHeader(), -1, 0, MediaUtil.getHash(file.getPath()),
                Feedbacks.MediaType.IMAGE, file.getPath(), photo.length, Feedbacks.MediaExtra.NOTHING));
        return feedback;
    }
}
