/*
 * Subscribes this device to the Firebase Cloud Messaging topic passed as the first execute
 * argument, running on an AsyncTask background thread.
 */
package eu.ixdanix.gokarlsruhe.app.gcm;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import eu.ixdanix.gokarlsruhe.app.common.SharedData;

/**
 * <b>package:</b> eu.ixdanix.gokarlsruhe.app.gcm <br/>
 */
public class GcmSubscribeTopic extends AsyncTask<String, Void, Boolean> {
    public static final String TAG = "GcmSubscribeTopic";
    private Activity mActivity;

    public GcmSubscribeTopic(Activity activity){
        mActivity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        SharedData.getInstance().getGcmToken();

        Log.d(TAG, "subscribe " + params[0]);
        // Only params[0] is used. Calling execute with no arguments fails with an index error
        // before the subscribe call is reached.
        FirebaseMessaging.getInstance().subscribeToTopic(params[0]);

        return null;
    }
}
