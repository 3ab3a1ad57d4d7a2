/*
 * Handles incoming Firebase Cloud Messaging messages by reading the "message" entry of the data
 * payload and mapping its ending to one synchronization task. The task is posted as a MsgSyncTask
 * on the default EventBus, so whichever subscriber handles that event performs the actual sync.
 * Each message triggers at most one task, and unmatched messages only produce an error log.
 */
package eu.ixdanix.gokarlsruhe.app.gcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgSyncTask;
import eu.ixdanix.gokarlsruhe.app.net.SynchronizeManager;

import java.util.EnumSet;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * <b>package:</b> eu.ixdanix.gokarlsruhe.app.gcm <br/>
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage m) {
        String from = m.getFrom();
        Map<String, String> data = m.getData();

        Log.d(TAG, "new FCM Message");

        String message = data.get("message");
        // A payload without a "message" key becomes the empty string, which matches no suffix
        // below and so lands in the unknown-type branch.
        if (message == null) {
            Log.d(TAG, "message == null");
            message = "";
        }

        Log.i(TAG, "From: " + from);
        Log.i(TAG, "Message: " + message);

        // Matching is by suffix, so any prefix is accepted; for example "topic/updateNews" still
        // triggers a news sync. No two suffixes overlap, so the order of the checks does not
        // change the result.
        if (message.endsWith("updateNews")) {
            Log.d(TAG, "update news");
            EventBus.getDefault().post(new MsgSyncTask(EnumSet.of(SynchronizeManager.SyncTask.GET_NEWS)));

        } else if (message.endsWith("updateFeedback")) {
            Log.d(TAG, "update feedback");
            EventBus.getDefault().post(new MsgSyncTask(EnumSet.of(SynchronizeManager.SyncTask.GET_FEEDBACK)));

        } else if (message.endsWith("updateProfile")) {
            Log.d(TAG, "update profile");
            EventBus.getDefault().post(new MsgSyncTask(EnumSet.of(SynchronizeManager.SyncTask.GET_PROFILE)));

        } else if (message.endsWith("updateCatrgory")) {
            Log.d(TAG, "onMessageReceived: updateCategory");
            EventBus.getDefault().post(new MsgSyncTask(EnumSet.of(SynchronizeManager.SyncTask.GET_CATEGORY)));

        } else if (message.endsWith("updateSlogan")) {
            Log.d(TAG, "onMessageReceived: updateSlogan");
            EventBus.getDefault().post(new MsgSyncTask(EnumSet.of(SynchronizeManager.SyncTask.GET_SLOGAN)));

        } else {
            // No event is posted, so nothing is synchronized for this message.
            Log.e(TAG, "unknown GCM message type");
        }
    }
}
