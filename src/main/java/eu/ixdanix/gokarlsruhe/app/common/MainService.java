/*
 * Runs background work for feedback and synchronization. onCreate publishes the instance through
 * getInstance, registers itself and two feedback sessions on the default EventBus, and starts a
 * sync of every task except SEND_PROFILE. When a session calls onFeedbackSessionFinished, the
 * feedback is inserted into the database and, only if that succeeds, a SEND_FEEDBACK sync starts.
 * MsgSyncTask events from the bus start the tasks they carry. Every sync goes through the
 * SynchronizeManager of the current user in SharedData, and nothing is synced while no user is
 * set. onDestroy removes the registrations and clears the instance.
 */
package eu.ixdanix.gokarlsruhe.app.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgSyncTask;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.model.MAbstractFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MUser;
import eu.ixdanix.gokarlsruhe.app.net.SynchronizeManager;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainService extends Service implements FeedbackSessionHandler {

    private static final boolean DEBUG = DebugSettings.MAIN_SERVICE_DEBUG;
    private static final String TAG = "MainService";

    /**
     * Set by onCreate only if still null, and reset to null in onDestroy, so getInstance returns
     * null while the service is not running.
     */
    private static MainService instance = null;

    /**
     * At most one manager per user id, created on first need and kept for the life of the service.
     */
    private List<SynchronizeManager> synchronizeManagerList = new ArrayList<>();
    private FeedbackLocationSession mFeedbackLocationSession;
    private FeedbackRouteSession mFeedbackRouteSession;
    private DBHelper mDBHelper;

    public static MainService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(instance == null) {
            instance = this;
        }

        mDBHelper = DBHelper.getInstance(this);

        // EventBus throws when a subscriber is registered twice, so this registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Fresh session objects are made on each onCreate, so their unguarded registration does
        // not repeat an earlier subscriber.
        mFeedbackLocationSession = new FeedbackLocationSession();
        mFeedbackLocationSession.setFeedbackSessionHandler(this);
        EventBus.getDefault().register(mFeedbackLocationSession);

        mFeedbackRouteSession = new FeedbackRouteSession();
        mFeedbackRouteSession.setFeedbackSessionHandler(this);
        EventBus.getDefault().register(mFeedbackRouteSession);

        // Runs last, after the DB helper and the bus registrations are in place.
        SyncAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(DEBUG) Log.d(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if(DEBUG) Log.d(TAG, "onDestroy()");
        EventBus.getDefault().unregister(mFeedbackLocationSession);
        EventBus.getDefault().unregister(mFeedbackRouteSession);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; it only works as a started service.
        return null;
    }

    /**
     * Stores the feedback under the current user's id, or -1 when no user is set. The returned row
     * id is written back to the feedback even on failure, and -1 there means the insert failed.
     */
    private boolean saveSharedLR(MAbstractFeedback abstractShared) {
        MUser currentUser = SharedData.getInstance().getCurrentUser();
        long id = mDBHelper.insertFeedback(
                abstractShared,
                currentUser != null ? currentUser.getUserId() : -1L
        );
        abstractShared.setId(id);

        if (DEBUG) {
            if (id != -1) {
                Log.d(TAG, "Insert Success");
            } else {
                Log.d(TAG, "Insert Fail");
            }
        }

        return (id != -1);
    }

    @Override
    public void onFeedbackSessionFinished(MAbstractFeedback abstractFeedback) {
        if (saveSharedLR(abstractFeedback)) {
            SynchronizeManager synchronizeManager = getSynchronizeManagerFromCurrentUser();
            if (synchronizeManager != null) {
                synchronizeManager.startSynchronize(EnumSet.of(SynchronizeManager.SyncTask.SEND_FEEDBACK));
            }
        }
    }

    private void SyncAll() {
        SynchronizeManager synchronizeManager = getSynchronizeManagerFromCurrentUser();
        if (synchronizeManager != null) {
            // Every task except SEND_PROFILE.
            synchronizeManager.startSynchronize(EnumSet.complementOf(EnumSet.of(SynchronizeManager.SyncTask.SEND_PROFILE)));
        }
    }

    /**
     * Linear search by user id. The first request for a user creates and stores a manager, and
     * later requests return that same one. Returns null when no user is set, and callers skip
     * syncing in that case.
     */
    private SynchronizeManager getSynchronizeManagerFromCurrentUser() {
        MUser currentUser = SharedData.getInstance().getCurrentUser();
        if (currentUser != null) {
            // Check if SyncManager already exists
            for (SynchronizeManager sm : synchronizeManagerList) {
                if (sm.getUserId() == currentUser.getUserId()) {
                    return sm;
                }
            }

            // Did not find matching. Create new one and add to list in service
            SynchronizeManager synchronizeManager = new SynchronizeManager(this, currentUser);
            synchronizeManagerList.add(synchronizeManager);
            return synchronizeManager;
        }

        return null;
    }

    /**
     * Uses EventBus's default thread mode, so it runs on whatever thread posted the message.
     */
    @Subscribe
    public void onEvent(MsgSyncTask msgSyncTask) {
        if (DEBUG) Log.d(TAG, "Received syncTasks: " + msgSyncTask.getSyncTasks().toString());

        SynchronizeManager synchronizeManager = getSynchronizeManagerFromCurrentUser();
        if (synchronizeManager != null) {
            synchronizeManager.startSynchronize(msgSyncTask.getSyncTasks());
        }
    }
}
