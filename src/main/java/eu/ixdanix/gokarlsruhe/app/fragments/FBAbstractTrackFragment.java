package eu.ixdanix.gokarlsruhe.app.fragments;

import android.location.Location;
import android.support.v4.app.Fragment;

import com.google.android.gms.location.LocationSettingsResult;

/**
 * Base class for track fragments. Every callback defaults to a no-op, so subclasses override only
 * the events they handle.
 */
public abstract class FBAbstractTrackFragment extends Fragment {

    /***
     * callback
     *
     * @param isConnected boolean
     */
    public void googleClientIsConnected(boolean isConnected) {

    }

    /**
     * update the track timer
     *
     * @param timeInMillis time in milliseconds
     */
    public void updateTrackTimer(long timeInMillis) {

    }


    /**
     * callback
     *
     * @param connected boolean
     */
    public void locationTrackServiceConnected(boolean connected) {

    }

    /**
     * callback for a new location
     *
     * @param location location
     */
    public void onLocationChanged(Location location) {

    }

    /**
     * No-op by default. A subclass that does not override it ignores location settings results.
     */
    public void startLocationSettingsResolution(LocationSettingsResult locationSettingsResult) {

    }

}
