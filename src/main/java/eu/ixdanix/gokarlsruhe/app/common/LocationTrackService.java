/*
 * Tracks the device location in a bound service. onCreate builds a Google API client with the
 * location API and starts connecting it. A client gets the service through
 * LocationTrackServiceBinder.getService and registers itself with setCallbacks.
 * startLocationUpdates checks the location settings and, when fine-location permission is granted,
 * subscribes this service to fused location updates and starts a timer that reports elapsed time
 * every 500 ms. Each fix goes to the callbacks and is posted on the default EventBus as a route
 * coordinate, except while paused. pauseLocationUpdates and resumeLocationUpdates split the
 * elapsed time into sections, and stopLocationUpdates and onDestroy end both the updates and the
 * timer.
 */
package eu.ixdanix.gokarlsruhe.app.common;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteCoord;
import eu.ixdanix.gokarlsruhe.app.model.MCoordinate;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;
import eu.ixdanix.gokarlsruhe.app.util.GooglePlayServiceUtil;

import org.greenrobot.eventbus.EventBus;

public class LocationTrackService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = LocationTrackService.class.getSimpleName();
    private static final boolean DEBUG = DebugSettings.LOCATION_TRACK_SERVICE_DEBUG;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Mirrors the state reported by the connection callbacks below, so clients can ask through
     * isGoogleClientConnected.
     */
    private boolean isGoogleApiClientConnected = false;
    private LocationTrackServiceCallbacks mLocationTrackServiceCallbacks;
    /**
     * One binder per service; onBind hands out the same instance to every client.
     */
    private IBinder mTrackServiceBinder = new LocationTrackServiceBinder();
    /**
     * When true, incoming fixes are dropped, but the fused subscription stays registered; only the
     * timer is stopped.
     */
    private boolean mLocationUpdatePaused = false;

    /**
     * Elapsed time is mTotalTime plus (now minus mStartTimeSection). mTotalTime holds the finished
     * sections and mStartTimeSection is the wall-clock start of the current one. Example: 60000 ms
     * already stored and a section begun 5000 ms ago report 65000 ms.
     */
    private long mTotalTime = 0;
    private long mStartTimeSection = 0;
    /**
     * Created during construction with that thread's looper, so the timer runnable and the
     * onTimerChanged calls run on that thread.
     */
    private Handler mTimerHandler = new Handler();
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // send time to callbackclient
            if (mLocationTrackServiceCallbacks != null)
                mLocationTrackServiceCallbacks.onTimerChanged(mTotalTime + System.currentTimeMillis() - mStartTimeSection);
            // Reschedules itself, so ticks continue until pause or stop removes the runnable.
            mTimerHandler.postDelayed(this, 500);
        }
    };

    /**
     * Implemented by the bound client. Each of its methods is called only while a non-null
     * instance is registered through setCallbacks; otherwise the event is skipped.
     */
    public interface LocationTrackServiceCallbacks {
        void onLocationChanged(Location location);
        void startLocationSettingsResolution(LocationSettingsResult locationSettingsResult);
        void googleClientIsConnected(boolean isConnected);
        void onTimerChanged(long elapsedTime);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if(DEBUG) Log.d(TAG, "onCreate()");

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // Connecting is asynchronous; the outcome arrives later through onConnected,
        // onConnectionSuspended or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(DEBUG) Log.d(TAG, "[onStartCommand()]");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if(DEBUG) Log.d(TAG, "[onDestroy()]");
        // Updates are removed and the timer stopped before disconnecting, because removal is only
        // done on a connected client.
        stopLocationUpdates();

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();

        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if(DEBUG) Log.d(TAG, "[onBind()]: " + mTrackServiceBinder);
        return mTrackServiceBinder;
    }

    @Override
    public void onConnected(Bundle bundle) {
        if(DEBUG) Log.d(TAG, "onConnected(): " + mLocationTrackServiceCallbacks);
        // The flag is set before the callback, so a client that queries isGoogleClientConnected
        // from inside it already sees true.
        isGoogleApiClientConnected = true;
        if (mLocationTrackServiceCallbacks != null) {
            mLocationTrackServiceCallbacks.googleClientIsConnected(true);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        if(DEBUG) Log.d(TAG, "onConnectionSuspended(): " + i);
        isGoogleApiClientConnected = false;
        if (mLocationTrackServiceCallbacks != null) {
            mLocationTrackServiceCallbacks.googleClientIsConnected(false);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if(DEBUG) Log.d(TAG, "onConnectionFailed(): " + connectionResult.getErrorMessage());
        isGoogleApiClientConnected = false;
        if (mLocationTrackServiceCallbacks != null) {
            mLocationTrackServiceCallbacks.googleClientIsConnected(false);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // While paused, a fix reaches neither the callbacks nor the EventBus.
        if (!mLocationUpdatePaused) {
            if (mLocationTrackServiceCallbacks != null) {
                mLocationTrackServiceCallbacks.onLocationChanged(location);
            }

            // Posted even when no callbacks are registered, so EventBus subscribers still get
            // coordinates while no client is bound.
            EventBus.getDefault().post(new MsgRouteCoord(new MCoordinate(location)));
        }
    }

    public void setCallbacks(LocationTrackServiceCallbacks locationTrackServiceCallbacks) {
        if(DEBUG) Log.d(TAG, "[setCallbacks()]: " + locationTrackServiceCallbacks);
        mLocationTrackServiceCallbacks = locationTrackServiceCallbacks;
    }

    /**
     * Returns the fused provider's last known fix only when fine location is granted. Otherwise it
     * returns null and, unless a rationale should be shown, asks the activity to request the
     * permission, whose answer arrives under PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION; the caller
     * has to try again after a grant.
     */
    public Location getLastLocation(Activity activity) {
        Location loc = null;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // request permission
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        GooglePlayServiceUtil.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }

        return loc;
    }

    /**
     * Works like the Activity overload, but the request goes through the fragment so that its own
     * result handler receives the answer. When a rationale is due it only logs and returns null.
     */
    public Location getLastLocation(Fragment fragment) {
        if(DEBUG) Log.d(TAG, "[getLastLocation()]");

        Location loc = null;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if(DEBUG) Log.d(TAG, "[getLastLocation()] - OK");
            loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } else {
            if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if(DEBUG) Log.d(TAG, "[getLastLocation()] - DIALOG");
            } else {
                if(DEBUG) Log.d(TAG, "[getLastLocation()] - REQUESTPERMISSIONS");
                fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        GooglePlayServiceUtil.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }

        return loc;
    }

    public void startLocationUpdates(Fragment f, long UPDATE_INTERVAL, long FASTEST_UPDATE_INTERVAL, int MAX_WAIT_TIME) {
        if(DEBUG) Log.d(TAG, "startLocationUpdates() I/FI/P:" + UPDATE_INTERVAL + " " + FASTEST_UPDATE_INTERVAL + " " + MAX_WAIT_TIME);

        // The last argument is what setPriority receives below.
        final LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        mLocationRequest.setPriority(MAX_WAIT_TIME);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        // The settings check runs asynchronously. Its result is passed to the client whatever its
        // status, leaving it to decide on a resolution dialog. It is issued even when the
        // permission branch below subscribes nothing.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                if (mLocationTrackServiceCallbacks != null) {
                    mLocationTrackServiceCallbacks.startLocationSettingsResolution(locationSettingsResult);
                }
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if(DEBUG) Log.d(TAG, "startLocationUpdates() - Permissions OK ... Request Location Updates");
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            // Each start resets the timer to zero; a delay of 0 makes the first tick as soon as
            // the handler's looper gets to it.
            mTotalTime = 0;
            mStartTimeSection = System.currentTimeMillis();
            mTimerHandler.postDelayed(mTimerRunnable, 0);
        } else {
            // Without permission nothing is subscribed and the timer stays off, so this method
            // must be called again after the grant.
            if (!f.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                f.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        GooglePlayServiceUtil.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }
    }

    /**
     * Closes the current section: a section started at 10000 and paused at 13000 adds 3000 ms to
     * mTotalTime. Then the timer stops and fixes start being dropped.
     */
    public void pauseLocationUpdates() {
        mTotalTime += System.currentTimeMillis() - mStartTimeSection;
        mTimerHandler.removeCallbacks(mTimerRunnable);
        mLocationUpdatePaused = true;
    }

    /**
     * Opens a new section from now, so time spent paused is not counted.
     */
    public void resumeLocationUpdates() {
        mStartTimeSection = System.currentTimeMillis();
        mTimerHandler.postDelayed(mTimerRunnable, 0);
        mLocationUpdatePaused = false;
    }

    public void stopLocationUpdates() {
        // An unconnected client holds no updates, and removing them from it would throw.
        if (mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        // The timer and the pause flag are cleared, but mTotalTime stays until the next
        // startLocationUpdates resets it.
        mTimerHandler.removeCallbacks(mTimerRunnable);
        mLocationUpdatePaused = false;
    }

    public boolean isGoogleClientConnected() {
        return isGoogleApiClientConnected;
    }

    /**
     * Returns the service object itself, which only works for clients in the same process.
     */
    public class LocationTrackServiceBinder extends Binder {
        public LocationTrackService getService() {
            return LocationTrackService.this;
        }
    }
}
