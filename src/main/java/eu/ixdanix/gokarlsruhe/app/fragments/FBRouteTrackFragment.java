/*
 * Records a walked route as a GPS track on a Google Map, with a running timer and distance, and
 * saves a JPEG snapshot of the finished track for the hosting FeedbackActivity. Location updates
 * come from the activity's LocationTrackService into onLocationChanged, which appends each fix to
 * mTrackList, redraws the single blue polyline and updates the distance text. The Start/Stop radio
 * buttons drive a small state machine (running, finished, resumed) that starts, pauses or resumes
 * those updates. Stopping zooms the camera to the track and arms mTakeSnapshot, so the next camera
 * change writes the snapshot to a file created once per fresh fragment. EventBus carries route
 * commands out and shared routes (MRouteFeedback) back in, replacing the track points.
 */
package eu.ixdanix.gokarlsruhe.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import eu.ixdanix.gokarlsruhe.app.FeedbackActivity;
import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteCmd;
import eu.ixdanix.gokarlsruhe.app.common.LocationTrackService;
import eu.ixdanix.gokarlsruhe.app.model.MCoordinate;
import eu.ixdanix.gokarlsruhe.app.model.MRouteFeedback;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;
import eu.ixdanix.gokarlsruhe.app.util.GooglePlayServiceUtil;
import eu.ixdanix.gokarlsruhe.app.util.MediaUtil;
import eu.ixdanix.gokarlsruhe.app.util.SharedPrefs;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This fragment tracks the route the user walks.
 */

public class FBRouteTrackFragment extends FBAbstractTrackFragment implements View.OnClickListener,
        OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnCameraChangeListener,
        View.OnTouchListener, GoogleMap.SnapshotReadyCallback {

    /**
     * Gates every Log.d call in this class except the one in onCameraChange.
     */
    public static final boolean DEBUG = DebugSettings.FB_ROUTE_TRACK_FRAGMENT_DEBUG;
    private static final String TAG = "FBRouteTrackFragment";

    // Keys to save the instance state
    private static final String KEY_IS_RUNNING = "key_is_running";
    private static final String KEY_TRACK_IS_FINISHED = "key_is_finished";
    private static final String KEY_TRACK_IS_RESUMED = "key_is_resumed";
    private static final String KEY_CURRENT_POSITION = "key_current_position";
    private static final String KEY_ZOOM = "key_zoom";
    private static final String KEY_IS_FOCUSED = "key_is_focused";
    private static final String KEY_TIMER_TEXT = "key_timer_text";
    private static final String KEY_DISTANCE_TEXT = "key_distance_text";
    private static final String KEY_MAP_IMAGE_NAME = "key_map_image_name";
    private static final String KEY_SNAPSHOT = "key_snapshot";

    // Location request priorities
    private static final int HIGH_PRIORITY = 100;
    private static final int MID_PRIORITY = 102;
    private static final int LOW_PRIORITY = 104;

    // Values to adjust the ACCURACY of the location tracking
    // HIGH ACCURACY
    private static final int HIGH_INTERVAL = 500;
    /**
     * Each accuracy level's interval pair is passed with its priority to startLocationUpdates in
     * startTracking; unknown preference values fall back to the high pair.
     */
    private static final int HIGH_INTERVAL_FASTEST = 300;

    // MID ACCURACY
    private static final int MID_INTERVAL = 1000;
    private static final int MID_INTERVAL_FASTEST = 500;

    // LOW ACCURACY
    private static final int LOW_INTERVAL = 5000;
    private static final int LOW_INTERVAL_FASTEST = 1000;

    // Values for an image file
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    /**
     * Set only by googleClientIsConnected(true) and not stored in the Bundle, so after a
     * recreation both buttons do nothing until the client reports connected again.
     */
    private boolean isLocationServiceConnected = false;
    /**
     * True while location updates are active; set by Start, cleared by Stop.
     */
    private boolean isTrackRunning;
    /**
     * True after Stop until the next Start; exposed through isTrackFinished().
     */
    private boolean isTrackFinished;
    /**
     * Once a Stop has happened this stays true (and is saved in the Bundle), so every later Start
     * resumes the same track instead of starting a new one.
     */
    private boolean isTrackResumed;

    // GUI
    private TextView mTextViewTimer;
    private TextView mTextViewDistance;
    private RadioButton btnStartResume;
    private SupportMapFragment mMapFragment;
    private FrameLayout framelayout_map;

    // Map and location variables
    ArrayList<LatLng> mTrackList = new ArrayList<>();
    private GoogleMap mGoogleMap;
    private Polyline mPolyline;
    /**
     * Last point shown on the map: either the latest fix, the last known location, or the fallback
     * position set in onMapReady.
     */
    private LatLng mCurrentPosition;
    /**
     * Kept in sync with the user's zoom by onCameraChange, so camera-follow keeps whatever zoom
     * the user picked.
     */
    private float mZoom;
    /**
     * Cleared when the user drags the map (onTouch) and set again by the my-location button; only
     * while true does the camera follow new fixes.
     */
    private boolean isFocused;
    /**
     * One-shot flag consumed by the next onCameraChange; true on a fresh start and re-armed by
     * snapshotMap after each Stop.
     */
    private boolean mTakeSnapshot;
    /**
     * Created once per fresh fragment and kept across recreations, so every snapshot overwrites
     * the same file.
     */
    private String mMapImageFileName;

    /**
     * If the {@link Bundle} "savedInstanceState" is not null, take the
     * relevant variables and restore them, otherwise set the defaults.
     *
     * @param savedInstanceState that contains the complete state
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        // A non-null Bundle means recreation: restore the flags and map state; the timer and
        // distance texts are restored later in onCreateView because the views don't exist yet.
        if (savedInstanceState != null) {
            isTrackRunning = savedInstanceState.getBoolean(KEY_IS_RUNNING);
            isTrackFinished = savedInstanceState.getBoolean(KEY_TRACK_IS_FINISHED);
            isTrackResumed = savedInstanceState.getBoolean(KEY_TRACK_IS_RESUMED);
            mCurrentPosition = savedInstanceState.getParcelable(KEY_CURRENT_POSITION);
            mZoom = savedInstanceState.getFloat(KEY_ZOOM);
            isFocused = savedInstanceState.getBoolean(KEY_IS_FOCUSED);
            mMapImageFileName = savedInstanceState.getString(KEY_MAP_IMAGE_NAME);
            // Keeping this flag means a snapshot armed before a recreation still fires on the next
            // camera change.
            mTakeSnapshot = savedInstanceState.getBoolean(KEY_SNAPSHOT);
        } else {
            // The field initializer already sets this to false, so this only matters if the method
            // runs on a used instance.
            isLocationServiceConnected = false;
            isTrackRunning = false;
            isTrackFinished = false;
            isTrackResumed = false;
            // Default zoom used by onMapReady's first moveCamera before the user changes it.
            mZoom = 15;
            isFocused = true;
            // Needs getResources() and getContext(), so it must run after the fragment is
            // attached, which is why restoreInstanceState is called from onCreate.
            mMapImageFileName = createMapImageFile();
            // Armed from the start, so the camera change caused by the initial moveCamera in
            // onMapReady produces a first snapshot even before a track is recorded.
            mTakeSnapshot = true;
        }
    }

    /**
     * Initialize the {@link GoogleMap} in the embedded {@link SupportMapFragment}.
     */
    private void initGoogleMap() {
        // After a recreation the child fragment manager has already restored the map fragment.
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fb_rt_map_fragment_container);
        // Returning here avoids adding a second map fragment to the same container on recreation.
        if (mMapFragment != null) {
            return;
        }
        // Rotation and compass are turned off, so the map always stays north-up; zoom controls and
        // the map toolbar stay on.
        GoogleMapOptions options = new GoogleMapOptions();
        options.mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(false)
                .rotateGesturesEnabled(false)
                .mapToolbarEnabled(true)
                .zoomControlsEnabled(true);
        // Create SupportMapFragment instance
        mMapFragment = SupportMapFragment.newInstance(options);
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction()
                .add(R.id.fb_rt_map_fragment_container, mMapFragment)
                .commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the map state and variables
        outState.putBoolean(KEY_IS_RUNNING, isTrackRunning);
        outState.putBoolean(KEY_TRACK_IS_FINISHED, isTrackFinished);
        outState.putBoolean(KEY_TRACK_IS_RESUMED, isTrackResumed);
        outState.putParcelable(KEY_CURRENT_POSITION, mCurrentPosition);
        outState.putFloat(KEY_ZOOM, mZoom);
        outState.putBoolean(KEY_IS_FOCUSED, isFocused);
        // Timer and distance are saved as displayed text, not as numbers, and read back in
        // onCreateView.
        outState.putCharSequence(KEY_TIMER_TEXT, mTextViewTimer.getText());
        outState.putCharSequence(KEY_DISTANCE_TEXT, mTextViewDistance.getText());
        outState.putString(KEY_MAP_IMAGE_NAME, mMapImageFileName);
        outState.putBoolean(KEY_SNAPSHOT, mTakeSnapshot);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.d(TAG, "onCreate");
        }
        // Set the initial result of the hosting activity
        getActivity().setResult(2);
        // read the saved state
        restoreInstanceState(savedInstanceState);
        // init the googleMap
        initGoogleMap();
        // Register to receive the shared route.
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check prevents a duplicate registration; unregistration happens in
            // onDestroy, so events are received for the whole fragment lifetime, even while
            // paused.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fb_route_track, container, false);

        // Set OnClickListener to the RadioButtons
        btnStartResume = (RadioButton) view.findViewById(R.id.track_info_toggle_start);
        btnStartResume.setOnClickListener(this);
        RadioButton btnStop = (RadioButton)view.findViewById(R.id.track_info_toggle_stop);
        btnStop.setOnClickListener(this);

        // After a Stop the start button reads "resume"; re-applying it here keeps the label
        // correct after a recreation.
        if (isTrackResumed) {
            btnStartResume.setText(getResources().getString(R.string.track_info_button_resume_text));
        }

        // Set the TextViews
        mTextViewTimer = (TextView) view.findViewById(R.id.textView_track_info_timer);
        // Reads the keys written by onSaveInstanceState; on a fresh view the layout's own texts
        // remain.
        if (savedInstanceState != null) {
            mTextViewTimer.setText(savedInstanceState.getCharSequence(KEY_TIMER_TEXT));
        }
        mTextViewDistance = (TextView) view.findViewById(R.id.textView_track_info_distance);
        if (savedInstanceState != null) {
            mTextViewDistance.setText(savedInstanceState.getCharSequence(KEY_DISTANCE_TEXT));
        }

        // Set the overlaying FrameLayout to handle the touch events of the googleMap
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fb_rt_map_fragment_overlay);
        // A transparent overlay above the map receives all touches first, so a drag can be
        // detected in onTouch before the event is passed on to the map.
        frameLayout.setOnTouchListener(this);

        // Obtain the reference of the FrameLayout
        framelayout_map = (FrameLayout) view.findViewById(R.id.fb_rt_map_fragment_container);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // RadioButton Start/Resume
            case R.id.track_info_toggle_start:
                if (DEBUG) {
                    Log.d(TAG, "onClickStart(): " + isLocationServiceConnected + " " + isTrackRunning);
                }

                // Start is ignored until the location client is connected and while a track is
                // already running.
                if (isLocationServiceConnected && !isTrackRunning) {
                    // Only a new track posts START_TRACK and clears the points; a resumed track
                    // keeps mTrackList and continues the same polyline.
                    if (!isTrackResumed) {
                        // If this track is new, start it
                        // Reset track variables, that were used for the snapshot
                        EventBus.getDefault().post(new MsgRouteCmd(MsgRouteCmd.Command.START_TRACK));
                        // Clearing before startTracking keeps any fix that arrives after the start
                        // from being discarded.
                        mTrackList.clear();
                        startTracking();
                    } else {
                        // Or resume it, when it was stopped before
                        resumeTracking();
                    }
                    // Set after the start call; until then updateTrackTimer ignores timer ticks.
                    isTrackRunning = true;
                    isTrackFinished = false;
                    // The polyline exists only after onMapReady; redrawing here shows the cleared
                    // (or kept) point list at once.
                    if (mPolyline != null) {
                        mPolyline.setPoints(mTrackList);
                    }
                    // For a new track this shows "0.00 km", since the list was just cleared.
                    updateDistance();
                }
                break;
            // RadioButton Stop
            case R.id.track_info_toggle_stop:
                if (DEBUG) {
                    Log.d(TAG, "onClickStop(): " + isLocationServiceConnected + " " + isTrackRunning);
                }

                // Stop only acts on a running track with a connected client; a second Stop does
                // nothing.
                if (isLocationServiceConnected && isTrackRunning) {
                    pauseTracking();
                    isTrackRunning = false;
                    isTrackFinished = true;
                    isTrackResumed = true;
                    // Must follow pauseTracking so that no further point changes the bounds that
                    // snapshotMap zooms to.
                    snapshotMap();

                    // The label is compared to the localized start text, so it switches to
                    // "resume" only on the first Stop.
                    if (btnStartResume.getText().equals(getResources().getString(R.string.track_info_button_start_text))) {
                        btnStartResume.setText(getResources().getString(R.string.track_info_button_resume_text));
                    }
                }
                break;
        }
    }

    /**
     * After the {@link android.support.v4.app.Fragment} is created or restored, post a msg command
     * to get the shared route, so an already shared route will be sent back.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so a route shared while the fragment was paused or recreated is
        // delivered again to onMessageEvent.
        EventBus.getDefault().post(new MsgRouteCmd(MsgRouteCmd.Command.GET_SHARED_ROUTE));
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; without it EventBus would keep a reference to a
        // destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void googleClientIsConnected(boolean isConnected) {
        if (DEBUG) {
            Log.d(TAG, "googleClientIsConnected " + isConnected);
        }
        // The map is requested only after the location client connects, so onMapReady can already
        // query the last location; a false value changes nothing.
        if (isConnected) {
            isLocationServiceConnected = true;
            mMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (DEBUG) {
            Log.d(TAG, "onMapReady");
        }
        // Stored for later camera moves and snapshots; until this point mGoogleMap is null.
        mGoogleMap = googleMap;

        mGoogleMap.setOnMyLocationButtonClickListener(this);
        mGoogleMap.setOnCameraChangeListener(this);

        // Ask for runtime permissions
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // setMyLocationEnabled can throw SecurityException even after the check, so it stays
            // in try/catch.
            try {
                mGoogleMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else {
            // Requesting through the fragment delivers the answer to this fragment's
            // onRequestPermissionsResult, which enables the my-location layer if granted.
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},GooglePlayServiceUtil.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }

        // Bring the map to the last known position
        if (mCurrentPosition == null) {
            LocationTrackService locationTrackService = ((FeedbackActivity) getActivity()).getLocationTrackService();
            Location lastLocation = locationTrackService.getLastLocation(this);
            if (DEBUG) {
                Log.d(TAG, "LastLocation" + lastLocation);
            }
            if (lastLocation != null) {
                mCurrentPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
            else { // fall back to a default position when no location is given
                if (DEBUG) {
                    Log.d(TAG, "LastLocation = null");
                }
                // Used only when neither a restored position nor a last known location exists.
                mCurrentPosition = new LatLng(49.006888, 8.403657);
            }
        }
        // moveCamera jumps without animation; it triggers onCameraChange, which takes the initial
        // snapshot if mTakeSnapshot is armed.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentPosition, mZoom));

        // Set the new polyline of the updated route
        PolylineOptions rectOptions = new PolylineOptions();
        rectOptions.color(Color.BLUE);
        // A new polyline is created on every map ready and filled with the current list, so points
        // recorded before the map was ready still appear.
        mPolyline = mGoogleMap.addPolyline(rectOptions);
        mPolyline.setPoints(mTrackList);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Put the current location into the polyLine
        mCurrentPosition = new LatLng(location.getLatitude(), location.getLongitude());
        // The point is added before the distance and polyline updates, so both already include
        // this fix.
        mTrackList.add(mCurrentPosition);

        // Update the distance
        updateDistance();

        // Draw the polyline at the map
        if (mPolyline != null) {
            mPolyline.setPoints(mTrackList);
        }

        // Bring the map to the current position, if the map is still focused
        if (isFocused && mGoogleMap != null) {
            // Uses the stored zoom, so the camera follows the position without resetting the
            // user's zoom.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mCurrentPosition, mZoom));
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Clicking the button re-enables camera-follow that a drag on the map turned off.
        isFocused = true;

        // Bring the map to the last known position
        if (mCurrentPosition == null) {
            LocationTrackService locationTrackService = ((FeedbackActivity) getActivity()).getLocationTrackService();
            Location lastLocation = locationTrackService.getLastLocation(this);
            if (lastLocation != null) {
                mCurrentPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        }
        // Returning true below consumes the click, so only this animation runs, not the map's own
        // my-location move.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mCurrentPosition, mZoom));

        return true;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChange: ");
        // The snapshot is taken on the first camera change after arming; after a Stop that is the
        // zoom-to-track animation, and with an empty track it waits for any later camera change.
        if (mTakeSnapshot) {
            mGoogleMap.snapshot(this);
            mTakeSnapshot = false;
        }
        // Every camera change, including the user's pinch zoom, updates the zoom that
        // onLocationChanged and the my-location button use.
        mZoom = cameraPosition.zoom;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When the event is MOVE, disable the focus, so the map doesn't move with the current position.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only ACTION_MOVE counts as a drag; a simple tap leaves camera-follow on.
            isFocused = false;
        }
        // Passes every event on to the map container, so the map still pans and zooms normally.
        return framelayout_map.dispatchTouchEvent(event);
    }

    @Override
    public void updateTrackTimer(long timeInMillis) {
        // Ticks are ignored while stopped, so the display freezes at the time of Stop.
        if (isTrackRunning) {
            if (mTextViewTimer != null) {
                // Example: 3725000 ms gives 3725 s, 62 min and 1 h; after the modulo steps minutes
                // become 2 and seconds 5, shown as "01:02:05".
                int seconds = (int) (timeInMillis / 1000);
                int minutes = seconds / 60;
                int hours = minutes / 60;
                minutes = minutes % 60;
                seconds = seconds % 60;
                // Hours are not wrapped, so tracks over 99 hours simply get a wider first field.
                mTextViewTimer.setText(String.format(Locale.GERMANY, "%02d:%02d:%02d", hours, minutes, seconds));
            }
        }
    }

    /**
     * This method receives the posted {@link MRouteFeedback} and replaces the
     * tracked points with its coordinates.
     * @param route the received route.
     */
    @Subscribe
    public void onMessageEvent(MRouteFeedback route) {
        // A null route or null coordinate list leaves the current points unchanged, but the
        // polyline is still redrawn below.
        if (route != null && route.getCoordinates() != null) {
            mTrackList.clear();
            for (MCoordinate coordinate : route.getCoordinates()) {
                mTrackList.add(coordinate.getLatLng());
            }
        }
        // Before onMapReady the points are only stored; onMapReady draws them when the polyline is
        // created.
        if (mPolyline != null) {
            mPolyline.setPoints(mTrackList);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case GooglePlayServiceUtil.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                // An empty result array (an interrupted request) is ignored; a denial only logs,
                // so the map just lacks the my-location layer.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (DEBUG) {
                            Log.d(TAG, "onRequestPermissionsResult - granted");
                        }
                        try {
                            mGoogleMap.setMyLocationEnabled(true);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (DEBUG) {
                                Log.d(TAG, "shouldShowRequestPermissionRationale");
                            }
                        } else {
                            if (DEBUG) {
                                Log.d(TAG, "NO PERMISSIONS GIVEN!");
                            }
                        }
                    }
                }
        }
    }

    @Override
    public void startLocationSettingsResolution(LocationSettingsResult result) {
        Status status = result.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                if (DEBUG) {
                    Log.d(TAG, "SUCCESS");
                }
                break;
            // RESOLUTION_REQUIRED opens the system dialog; its result comes back with request code
            // REQUEST_LOCATION_SETTINGS, which onActivityResult handles.
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                if (DEBUG) {
                    Log.d(TAG, "RESOLUTION_REQUIRED");
                }
                try {
                    // show the user the settings and let him change them
                    status.startResolutionForResult(getActivity(), GooglePlayServiceUtil.REQUEST_LOCATION_SETTINGS);
                } catch (IntentSender.SendIntentException e) {

                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                if (DEBUG) {
                    Log.d(TAG, "UNAVAILABLE");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if (DEBUG) {
            Log.d("onActivityResult()", Integer.toString(resultCode));
        }

        // Only the location-settings request is handled; the user is told by a toast whether
        // location was enabled.
        switch (requestCode) {
            // Result of the location settings resolution
            case GooglePlayServiceUtil.REQUEST_LOCATION_SETTINGS:
                switch (resultCode) {
                    // All required changes were successfully made
                    case Activity.RESULT_OK:
                        Toast.makeText(getActivity(), "Location enabled by user!", Toast.LENGTH_LONG).show();
                        break;
                    // The user was asked to change settings, but chose not to
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getActivity(), "Location not enabled, user cancelled.", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Save a {@link Bitmap}, which is a result of a map snapshot, to the specified media directory.
     * Put the filepath in the {@link FeedbackActivity}.
     * @param snapshot the snapshot of the {@link GoogleMap}
     */
    @Override
    public void onSnapshotReady(Bitmap snapshot) {
        if (DEBUG) {
            Log.d(TAG, "onSnapshotReady File Path: " + mMapImageFileName);
        }
        OutputStream fOut;
        try {
            // FileOutputStream truncates the existing file, so each new snapshot replaces the
            // previous one under the same path.
            fOut = new FileOutputStream(mMapImageFileName);
            // JPEG at quality 90; the path is handed to FeedbackActivity only after compress,
            // flush and close have run without an exception.
            snapshot.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
            ((FeedbackActivity) getActivity()).setMapImagePath(mMapImageFileName);

        } catch (FileNotFoundException e) {
            Log.w("ImageCapture", "FileNotFoundException");
            Log.w("ImageCapture", e.getMessage());
        } catch (IOException e) {
            Log.w("ImageCapture", "IOException");
            Log.w("ImageCapture", e.getMessage());
        }
    }

    /**
     * True between a Stop and the next Start.
     */
    public boolean isTrackFinished() {
        return isTrackFinished;
    }

    /**
     * Start the location tracking with the values set inside the selected preference.
     */
    private void startTracking() {
        SharedPreferences settings = getActivity().getSharedPreferences(SharedPrefs.SP_NAME, Context.MODE_PRIVATE);
        // The accuracy level comes from the app's private shared preferences, with the preference
        // default when none is stored.
        int accurValue = settings.getInt(SharedPrefs.SP_TRACKING_ACCURACY, SharedPrefs.SP_TRACKING_ACCURACY_DEFAULT_VALUE);

        // Set the accuracy of the location tracking
        if (DEBUG) {
            Log.d(TAG, "ACC: " + accurValue);
        }

        // Each start reads the preference again, so a changed accuracy applies to the next new
        // track; resumeTracking does not read it.
        switch (accurValue) {
            case SharedPrefs.TRACKING_ACCURACY_HIGH_VALUE:
                ((FeedbackActivity) getActivity()).getLocationTrackService()
                        .startLocationUpdates(this, HIGH_INTERVAL, HIGH_INTERVAL_FASTEST, HIGH_PRIORITY);
                break;
            case SharedPrefs.TRACKING_ACCURACY_MID_VALUE:
                ((FeedbackActivity) getActivity()).getLocationTrackService()
                        .startLocationUpdates(this, MID_INTERVAL, MID_INTERVAL_FASTEST, MID_PRIORITY);
                break;
            case SharedPrefs.TRACKING_ACCURACY_LOW_VALUE:
                ((FeedbackActivity) getActivity()).getLocationTrackService()
                        .startLocationUpdates(this, LOW_INTERVAL, LOW_INTERVAL_FASTEST, LOW_PRIORITY);
                break;
            // Unknown stored values use the high accuracy settings.
            default:
                ((FeedbackActivity) getActivity()).getLocationTrackService()
                        .startLocationUpdates(this, HIGH_INTERVAL, HIGH_INTERVAL_FASTEST, HIGH_PRIORITY);
        }
    }

    /***
     * Pause the location tracking.
     */
    private void pauseTracking() {
        ((FeedbackActivity) getActivity()).getLocationTrackService().pauseLocationUpdates();
    }


    /**
     * Resume the location tracking.
     */
    private void resumeTracking() {
        ((FeedbackActivity) getActivity()).getLocationTrackService().resumeLocationUpdates();
    }

    /**
     * Calculate the distance between the coordinates in the {@link ArrayList} and update
     * the TextView.
     */
    private void updateDistance() {
        // SphericalUtil.computeLength sums the great-circle lengths of the segments in meters;
        // fewer than two points give 0.
        Double meter = SphericalUtil.computeLength(mTrackList);
        NumberFormat formatter = new DecimalFormat("#0.00");
        // Example: 1234.5 m becomes 1.2345 km and is formatted as "1.23 km"; "#0.00" always shows
        // at least one integer digit and two decimals.
        String out = formatter.format(meter / 1000) + " km";
        // DecimalFormat uses the default locale, which may print a comma as the decimal separator;
        // replacing it keeps a dot in every locale.
        mTextViewDistance.setText(out.replace(",", "."));
    }

    /**
     * Zoom to the finished track and get a snapshoot from the map.
     */
    private void snapshotMap() {
        // With no points the camera stays where it is, but the snapshot is still armed below.
        if (mTrackList.size() > 0) {
            // Starting from the extreme values guarantees that the first point sets all four
            // limits; for a single point the bounds collapse to that point.
            double lat_min = Double.MAX_VALUE;
            double lat_max = -Double.MAX_VALUE;
            double lon_min = Double.MAX_VALUE;
            double lon_max = -Double.MAX_VALUE;

            for (LatLng latLng : mTrackList) {
                if (latLng.latitude > lat_max) {
                    lat_max = latLng.latitude;
                }
                if (latLng.latitude < lat_min) {
                    lat_min = latLng.latitude;
                }
                if (latLng.longitude > lon_max) {
                    lon_max = latLng.longitude;
                }
                if (latLng.longitude < lon_min) {
                    lon_min = latLng.longitude;
                }
            }
            // The 100 pixel padding keeps the track away from the snapshot edges.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
                    new LatLng(lat_min, lon_min), new LatLng(lat_max, lon_max)), 100);
            mGoogleMap.animateCamera(cu);
        }
        // Armed after animateCamera is called, so onCameraChange takes the snapshot once the
        // camera has moved to the track.
        mTakeSnapshot = true;
    }

    /**
     * Create a JPEG file in the image album directory.
     *
     * @return the path of the image.
     */
    private String createMapImageFile() {
        // Create an image file name
        String timeStamp =
                new SimpleDateFormat(getResources().getString(R.string.timstamp_format),
                        DebugSettings.LOCALE).format(new Date());
        // File.createTempFile adds a unique part between this prefix and the ".jpg" suffix, so
        // names stay unique even within the same timestamp.
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumDir = MediaUtil.getAlbumDir(getContext(), Feedbacks.MediaType.IMAGE);
        File imageF = null;
        try {
            // Creates an empty file in the image album directory right away; onSnapshotReady later
            // writes the JPEG into it.
            imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageF != null ? imageF.getAbsolutePath() : "";
    }
}
