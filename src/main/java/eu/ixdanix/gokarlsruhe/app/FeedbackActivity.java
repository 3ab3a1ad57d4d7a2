/*
 * Runs the screen for writing one feedback. onCreate reads the feedback type from the intent,
 * posts the matching session start command and places the route or location fragment above the
 * description fragment. It then binds LocationTrackService, whose connection makes this activity
 * the service's callback target; the service callbacks are passed to the track fragment. Track
 * fragments report a map snapshot path through setMapImagePath, and that path is kept across
 * recreation. Sending checks the description fragment, posts the entries and then the finish
 * commands, sets the result code and finishes. Leaving without sending deletes the snapshot file.
 */
package eu.ixdanix.gokarlsruhe.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.location.LocationSettingsResult;

import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationCategories;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationCmd;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationDesc;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationMediaAdd;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationSlogan;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteCategories;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteCmd;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteDesc;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteMediaAdd;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteSlogan;
import eu.ixdanix.gokarlsruhe.app.common.LocationTrackService;
import eu.ixdanix.gokarlsruhe.app.fragments.FBAbstractTrackFragment;
import eu.ixdanix.gokarlsruhe.app.fragments.FBDescriptionMediaFragment;
import eu.ixdanix.gokarlsruhe.app.fragments.FBLocationPickerFragment;
import eu.ixdanix.gokarlsruhe.app.fragments.FBRouteTrackFragment;
import eu.ixdanix.gokarlsruhe.app.model.MCategory;
import eu.ixdanix.gokarlsruhe.app.model.MEntityHeader;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for one feedback: the location picker or the route tracker on top, the description and
 * media below. It runs the feedback session through EventBus commands and hands the location
 * service's callbacks to the shown track fragment.
 *
 * Result codes for MainActivity: 1 or 2 (set by the track fragments) when the user leaves, 3 when a
 * location feedback and 4 when a route feedback was sent.
 */
public class FeedbackActivity extends AppCompatActivity implements LocationTrackService.LocationTrackServiceCallbacks {

    private static final boolean DEBUG = DebugSettings.FEEDBACK_ACTIVITY_DEBUG;
    private static final String TAG = "FeedbackActivity";

    /**
     * Tags let onCreate find the fragments the framework restored after recreation, instead of
     * adding second copies.
     */
    private static final String TRACK_FRAGMENT_TAG = "TRACK_FRAGMENT";
    private static final String DESCRIPTION_FRAGMENT_TAG = "DESCRIPTION_FRAGMENT";
    /**
     * Bundle key that carries mMapImagePath across recreation.
     */
    private static final String KEY_MAP_IMAGE_PATH = "key_map_image_path";

    static final int RESULT_LOCATION_SENT = 3;
    static final int RESULT_ROUTE_SENT = 4;

    private CommonFields.FeedbackType mFeedbackType;
    /**
     * Either the route or the location fragment, whichever matches mFeedbackType. Service
     * callbacks are forwarded to it, so it must be set before bindService is called.
     */
    private FBAbstractTrackFragment mTrackFragment;
    private FBDescriptionMediaFragment mDescriptionFragment;
    /**
     * Null until the binding connects, and null again after an unexpected disconnect. Callers of
     * getLocationTrackService must check for null.
     */
    private LocationTrackService mLocationTrackService;
    /**
     * Holds what bindService returned; onDestroy unbinds only when this is true.
     */
    private boolean isServiceBound;
    /**
     * Absolute path of the latest map snapshot, or null when there is none. sendFeedback sets it
     * to null, so onDestroy keeps the file.
     */
    private String mMapImagePath;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (DEBUG) Log.d(TAG, "onServiceConnected");
            // The binder is cast to the service's own binder type to reach the service instance.
            mLocationTrackService = ((LocationTrackService.LocationTrackServiceBinder) binder).getService();
            // From here on, the service's location, timer and connection callbacks arrive in this
            // activity.
            mLocationTrackService.setCallbacks(FeedbackActivity.this);
            mTrackFragment.locationTrackServiceConnected(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (DEBUG) Log.d(TAG, "onServiceDisconnected");
            // Android calls this when the service's process is lost, not on unbindService. The
            // binding stays in place, so isServiceBound is left as it is.
            mLocationTrackService = null;
            mTrackFragment.locationTrackServiceConnected(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Any value other than ROUTE, including a missing extra (null), is handled as a location
        // feedback. For example, the title index below is 1 for ROUTE and 0 for everything else.
        mFeedbackType = (CommonFields.FeedbackType) getIntent().getSerializableExtra("key_feedback_type");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getStringArray(R.array.dialog_feedback_item_text)
                    [mFeedbackType == CommonFields.FeedbackType.ROUTE ? 1 : 0]);
        }

        // Runs on first creation only. On recreation the framework restores the fragments, and the
        // session is not started a second time.
        if (savedInstanceState == null) {
            // The session must run before the fragments post coordinates or media.
            if (mFeedbackType == CommonFields.FeedbackType.ROUTE) {
                EventBus.getDefault().post(new MsgRouteCmd(MsgRouteCmd.Command.START_SHARED_ROUTE_SESSION));
                mTrackFragment = new FBRouteTrackFragment();
            } else {
                EventBus.getDefault().post(new MsgLocationCmd(MsgLocationCmd.Command.START_SHARED_LOCATION_SESSION));
                mTrackFragment = new FBLocationPickerFragment();
            }
            mDescriptionFragment = new FBDescriptionMediaFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.feedback_track_container, mTrackFragment, TRACK_FRAGMENT_TAG)
                    .add(R.id.feedback_description_container, mDescriptionFragment, DESCRIPTION_FRAGMENT_TAG)
                    .commit();
        } else {
            // Restored fragments are found by their tags, and the map path comes back from the
            // saved state.
            mTrackFragment = (FBAbstractTrackFragment) getSupportFragmentManager().findFragmentByTag(TRACK_FRAGMENT_TAG);
            mDescriptionFragment = (FBDescriptionMediaFragment) getSupportFragmentManager().findFragmentByTag(DESCRIPTION_FRAGMENT_TAG);
            mMapImagePath = savedInstanceState.getString(KEY_MAP_IMAGE_PATH);
        }

        findViewById(R.id.button_feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        // Binding comes last so that mTrackFragment is already set when onServiceConnected
        // forwards to it. BIND_AUTO_CREATE creates the service if it is not running.
        isServiceBound = bindService(new Intent(this, LocationTrackService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the snapshot path across recreation, so the file can still be sent or deleted
        // later.
        outState.putString(KEY_MAP_IMAGE_PATH, mMapImagePath);
    }

    @Override
    protected void onDestroy() {
        // A report left without sending keeps no map image; a sent one has handed it on.
        if (isFinishing() && mMapImagePath != null) {
            // This runs only when the activity is really ending. On a configuration change
            // isFinishing is false, and the file stays for the recreated screen.
            new File(mMapImagePath).delete();
        }
        if (isServiceBound) {
            if (mLocationTrackService != null) {
                // The callback is cleared first so the service stops calling into this destroyed
                // activity.
                mLocationTrackService.setCallbacks(null);
            }
            unbindService(mServiceConnection);
            isServiceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow leaves the screen the same way as the system Back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public CommonFields.FeedbackType getFeedbackType() {
        return mFeedbackType;
    }

    public LocationTrackService getLocationTrackService() {
        return mLocationTrackService;
    }

    /**
     * The track fragments store each map snapshot in their image file and report its path here; it
     * is added to the feedback as an image when the feedback is sent.
     */
    public void setMapImagePath(String absolutePath) {
        mMapImagePath = absolutePath;
    }

    /**
     * Hands the entries to the session and ends it, which stores and sends the feedback. An
     * incomplete entry is not sent; the user is told and stays on this screen.
     */
    private void sendFeedback() {
        FBDescriptionMediaFragment d = mDescriptionFragment;
        // All five conditions must hold. For example, a recording still running blocks sending
        // even when every field is filled in.
        boolean complete = !d.isRecording() && d.isSloganSelected() && d.isCategorySelected()
                && d.getRating() != null && !d.getDescription().isEmpty();
        if (!complete) {
            Toast.makeText(this, R.string.feedback_incomplete, Toast.LENGTH_LONG).show();
            return;
        }

        // The description fragment gives one category, so this list holds exactly that one entry.
        List<MCategory> categories = new ArrayList<>();
        categories.add(d.getCategory());
        // The reference is built only when a snapshot exists, and the same reference goes to
        // either session type.
        MMediaReference mapImage = mMapImagePath == null ? null : new MMediaReference(new MEntityHeader(), -1L, 0L, "",
                Feedbacks.MediaType.IMAGE, mMapImagePath, 0L, Feedbacks.MediaExtra.NOTHING);

        EventBus bus = EventBus.getDefault();
        if (mFeedbackType == CommonFields.FeedbackType.ROUTE) {
            // This check runs after the field checks. A route whose track is not finished posts
            // nothing, and the user stays on this screen.
            if (!((FBRouteTrackFragment) mTrackFragment).isTrackFinished()) {
                Toast.makeText(this, R.string.feedback_track_unfinished, Toast.LENGTH_LONG).show();
                return;
            }
            // Entries are posted before the finish commands so that the session has all of them
            // when it ends.
            bus.post(new MsgRouteDesc(d.getDescription(), d.isMediaCopyright(), d.isMediaNoFaces(), d.getRating(), d.getContestTelNumber()));
            bus.post(new MsgRouteCategories(categories));
            bus.post(new MsgRouteSlogan(d.getSlogan()));
            if (mapImage != null) {
                bus.post(new MsgRouteMediaAdd(mapImage));
            }
            // The track is finished before the shared session is closed.
            bus.post(new MsgRouteCmd(MsgRouteCmd.Command.FINISH_TRACK));
            bus.post(new MsgRouteCmd(MsgRouteCmd.Command.FINISH_SHARED_ROUTE_SESSION));
            setResult(RESULT_ROUTE_SENT);
        } else {
            bus.post(new MsgLocationDesc(d.getDescription(), d.isMediaCopyright(), d.isMediaNoFaces(), d.getRating(), d.getContestTelNumber()));
            bus.post(new MsgLocationCategories(categories));
            bus.post(new MsgLocationSlogan(d.getSlogan()));
            if (mapImage != null) {
                bus.post(new MsgLocationMediaAdd(mapImage));
            }
            bus.post(new MsgLocationCmd(MsgLocationCmd.Command.FINISH_SHARED_LOCATION_SESSION));
            setResult(RESULT_LOCATION_SENT);
        }
        // Cleared so that onDestroy, which runs with isFinishing true after finish(), does not
        // delete the file now handed over with the sent feedback.
        mMapImagePath = null;
        finish();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each service callback goes straight to whichever track fragment is shown.
        mTrackFragment.onLocationChanged(location);
    }

    @Override
    public void startLocationSettingsResolution(LocationSettingsResult locationSettingsResult) {
        mTrackFragment.startLocationSettingsResolution(locationSettingsResult);
    }

    @Override
    public void googleClientIsConnected(boolean isConnected) {
        mTrackFragment.googleClientIsConnected(isConnected);
    }

    @Override
    public void onTimerChanged(long elapsedTime) {
        mTrackFragment.updateTrackTimer(elapsedTime);
    }
}
