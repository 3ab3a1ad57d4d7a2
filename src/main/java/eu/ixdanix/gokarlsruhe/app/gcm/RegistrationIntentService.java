package eu.ixdanix.gokarlsruhe.app.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import eu.ixdanix.gokarlsruhe.app.MainActivity;
import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.net.ServiceManager;
import eu.ixdanix.gokarlsruhe.app.util.SharedPrefs;
import eu.ixdanix.gokarlsruhe.common.messages.Gcm;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Registers this installation for push messages: keeps the push token, sends it to the app server,
 * subscribes the news topic when push messages are on, stores in the default preferences whether
 * the server has the token, and tells MainActivity through a local broadcast.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String NEWS_TOPIC = "newsNotification";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent runs on the service's worker thread, so the blocking calls here and in
        // sendRegistrationToServer do not hold up the UI.
        String token = FirebaseInstanceId.getInstance().getToken();
        // Kept locally before sending, so it is set even when the server cannot be reached.
        SharedData.getInstance().setGcmToken(token);

        boolean sentToken = sendRegistrationToServer(token);
        Log.d(TAG, "Token sent to server: " + sentToken);

        // The push setting lives in the named preferences, while the sent flag below goes to the
        // default preferences.
        if (getSharedPreferences(SharedPrefs.SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(SharedPrefs.SP_PUSH_MESSAGES_ACTIVE, SharedPrefs.SP_PUSH_MESSAGES_ACTIVE_DEFAULT_VALUE)) {
            FirebaseMessaging.getInstance().subscribeToTopic(NEWS_TOPIC);
        }

        // Written on failure too, so a failed send replaces an earlier true.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(MainActivity.SENT_TOKEN_TO_SERVER, sentToken).apply();
        // Sent whether or not the token reached the server; receivers read the flag stored above.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MainActivity.REGISTRATION_COMPLETE));
    }

    /** Sends the token as MyInstanceIDListenerService does, and waits for the answer. */
    private boolean sendRegistrationToServer(String token) {
        Gcm.GcmToken gcmToken = Gcm.GcmToken.newBuilder().setToken(token)
                .setClientInfo(SharedData.getInstance().getClientInfo()).build();
        try {
            Response<ResponseBody> response = ServiceManager.getServices(this).getUserService().sendGcmToken(gcmToken).execute();
            // A non-2xx answer counts as not sent, as does an IOException; other exceptions are
            // not caught.
            return response.isSuccessful();
        } catch (IOException e) {
            Log.w(TAG, "sendGcmToken FAILURE: " + e);
            return false;
        }
    }
}
