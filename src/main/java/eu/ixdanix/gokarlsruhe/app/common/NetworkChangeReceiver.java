/*
 * Reacts to a broadcast by posting sync requests on the default EventBus for any subscriber, such
 * as MainService's onEvent, to turn into synchronization runs.
 */
package eu.ixdanix.gokarlsruhe.app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgSyncTask;
import eu.ixdanix.gokarlsruhe.app.net.SynchronizeManager;
import eu.ixdanix.gokarlsruhe.app.util.NetworkUtil;

import java.util.EnumSet;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();
    private static final boolean DEBUG = true;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A mobile or Wi-Fi connection requests only SEND_FEEDBACK. The media check below is
        // independent, so one broadcast can post two separate messages, each starting its own
        // sync.
        if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_MOBILE || NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_WIFI) {
            EventBus.getDefault().post(new MsgSyncTask(EnumSet.of(SynchronizeManager.SyncTask.SEND_FEEDBACK)));
        }
        if (NetworkUtil.isNetworkWithMediaSettingsOk(context)) {
            EventBus.getDefault().post(new MsgSyncTask(EnumSet.of(SynchronizeManager.SyncTask.GET_MEDIA)));
        }
    }
}
