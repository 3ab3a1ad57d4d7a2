package eu.ixdanix.gokarlsruhe.app.gcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.net.ServiceManager;
import eu.ixdanix.gokarlsruhe.app.net.Services;
import eu.ixdanix.gokarlsruhe.common.messages.Gcm;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <b>package:</b> eu.ixdanix.gokarlsruhe.app.gcm <br/>
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated. This is also called when the InstanceID token
     * is initially generated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        // Send the Instance ID token to the app server.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Persist token on server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // The token reaches the server only together with client info. Without client info the
        // token is dropped with just a log line, and nothing here resends it later.
        Gcm.GcmToken gcmToken;

        SharedData sharedData = SharedData.getInstance();
        if (sharedData.getClientInfo() != null) {
            gcmToken = Gcm.GcmToken.newBuilder().setToken(token).setClientInfo(sharedData.getClientInfo()).build();

            // Retrofit calls onResponse for any HTTP response, including an error status, so every
            // response is logged as SUCCESS.
            Services.UserService service = ServiceManager.getServices(this).getUserService();

            Call<ResponseBody> call = service.sendGcmToken(gcmToken);
            // Sent asynchronously. Success and failure are only logged, so a failed upload is not
            // retried here.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Log.d(TAG, "SUCCESS");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e(TAG, "FAILURE: " + t);
                }
            });
        } else {
            Log.d(TAG, "clientInfo == null");
        }
    }
}
