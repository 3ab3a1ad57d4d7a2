package eu.ixdanix.gokarlsruhe.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import appserver.AppServer;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.model.MUser;
import eu.ixdanix.gokarlsruhe.app.net.ServiceManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

/** Helpers that set the emulated device up as a user and the system would. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Each test runs as a fresh install on a device with its own ANDROID_ID: the app's process-wide
     * singletons start empty.
     */
    public static void freshProcess() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        clear(DBHelper.class, "instance");
        clear(SharedData.class, "instance");
        clear(ServiceManager.class, "services");
        clear(ServiceManager.class, "idToken");
        clear(eu.ixdanix.gokarlsruhe.app.common.MainService.class, "instance");
        clear(EventBus.class, "defaultInstance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Points the app's server setting at the replacement. */
    public static void useServer(Context context, int port) {
        context.getSharedPreferences("SP_NAME", Context.MODE_PRIVATE).edit()
                .putString("SP_APP_SERVER_HOST", "http://127.0.0.1")
                .putString("SP_APP_SERVER_PORT", String.valueOf(port)).commit();
    }

    public static AppServer startServer(Context context) throws Exception {
        AppServer server = new AppServer(0);
        useServer(context, server.getPort());
        return server;
    }

    /** The state sign-in leaves: a registered user row, the current user and the ID token in use. */
    public static MUser signIn(Context context, String googleId) {
        String idToken = Auth.GoogleSignInApi.getSignInResultFromIntent(
                GoogleSignInAccount.userPicks(googleId, googleId + "@example.org", "Erika", "Muster"))
                .getSignInAccount().getIdToken();
        MUser user = DBHelper.getInstance(context).insertUser(new MUser(-1L, googleId, idToken,
                "https://accounts.google.com", "Erika", "Muster", googleId + "@example.org", "", true));
        SharedData.getInstance().setCurrentUser(user);
        SharedData.getInstance().setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        ServiceManager.updateIdToken(context, idToken);
        return user;
    }

    /** Runs the main looper, as the device would, until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
