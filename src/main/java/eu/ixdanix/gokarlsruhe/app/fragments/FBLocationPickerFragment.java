/*
 * Lets the user pick a location on a Google map by placing and moving a single marker, and saves a
 * JPEG snapshot of the map for the hosting FeedbackActivity. The marker is placed only after three
 * events have all happened, in any order: the map is ready, the Google client is connected and the
 * location track service is connected. Each event sets a flag and calls onConnectionChanged. Every
 * placement or move of the marker posts the coordinate on the EventBus. Map snapshots are written
 * to a file whose name is created once per fresh start and kept across recreation through the
 * saved instance state, along with the marker position.
 */
package eu.ixdanix.gokarlsruhe.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.ixdanix.gokarlsruhe.app.FeedbackActivity;
import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationCoord;
import eu.ixdanix.gokarlsruhe.app.common.LocationTrackService;
import eu.ixdanix.gokarlsruhe.app.model.MCoordinate;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;
import eu.ixdanix.gokarlsruhe.app.util.GooglePlayServiceUtil;
import eu.ixdanix.gokarlsruhe.app.util.MediaUtil;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the callback target for the child map fragment, its clicks, its my-location button, map
 * loading and snapshots; the two connection callbacks are overrides from FBAbstractTrackFragment.
 */
public class FBLocationPickerFragment extends FBAbstractTrackFragment implements OnMapReadyCallback,
        GoogleMap.OnMapClickListener, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMapLoadedCallback,
        GoogleMap.SnapshotReadyCallback {
    private static final String TAG = "FBLocationPickerFM";
    private static final boolean DEBUG = DebugSettings.FB_LOCATION_PICKER_FRAGMENT_DEBUG;
    private GoogleMap mGoogleMap;
    private SupportMapFragment mMapFragment;

    /**
     * Absolute path of the JPEG that every snapshot overwrites; it is an empty string when
     * createMapImageFile could not create the file.
     */
    private String mMapImageFileName;
    /**
     * Position the marker is restored to; when null, setupMapMarker falls back to the last GPS fix
     * or the default coordinates.
     */
    private LatLng mLocation;
    /**
     * Null until setupMapMarker runs, and null again after onSaveInstanceState removes it;
     * onResume uses null as the signal to retry placement, and both click handlers ignore input
     * while it is null.
     */
    private Marker mMarker;

    /**
     * Readiness gates checked together in onConnectionChanged; all three start false and are reset
     * in onActivityCreated.
     */
    private boolean isGoogleClientConnected;
    private boolean isLocationTrackServiceConnected;
    private boolean isMapReady;

    private static final String JPEG_FILE_SUFFIX = ".jpg";
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String KEY_MAP_IMAGE_NAME = "key_map_image_name";
    private static final String KEY_MARKER_POSITION = "key_marker_position";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.d(TAG, "[onCreate()] GC: " + isGoogleClientConnected + " LSC: " + isLocationTrackServiceConnected
                + " This: " + this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fb_location_picker, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onActivityCreated");
        // Sets the result the activity returns to RESULT_FIRST_USER unless something later
        // replaces it.
        getActivity().setResult(Activity.RESULT_FIRST_USER);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_MARKER_POSITION))
                mLocation = savedInstanceState.getParcelable(KEY_MARKER_POSITION);

            if (savedInstanceState.containsKey(KEY_MAP_IMAGE_NAME))
                mMapImageFileName = savedInstanceState.getString(KEY_MAP_IMAGE_NAME);

        } else
            mMapImageFileName = createMapImageFile();

        // Reset here because getMapAsync is called again each time the activity is created.
        isGoogleClientConnected = false;
        isLocationTrackServiceConnected = false;
        isMapReady = false;
        // Create Map
        GoogleMapOptions options = new GoogleMapOptions();
        // These options take effect only when a new map fragment is created below; a restored map
        // fragment keeps its own settings.
        options.mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(false)
                .rotateGesturesEnabled(false)
                .mapToolbarEnabled(true);
        // Uses the child fragment manager so the map fragment's lifecycle follows this fragment.
        // After a recreation it has already restored the map fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        mMapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.fb_lp_map_fragment_container);
        if (mMapFragment == null) {
            // Create map fragment and add it to its container.
            mMapFragment = SupportMapFragment.newInstance(options);
            fragmentManager.beginTransaction().add(R.id.fb_lp_map_fragment_container, mMapFragment).commit();
        }
        // Make map ready and call onMapReady-Method.
        mMapFragment.getMapAsync(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (DEBUG) Log.d(TAG, "onSaveInstanceState");
        // The file name is saved unconditionally, even when it is empty.
        outState.putString(KEY_MAP_IMAGE_NAME, mMapImageFileName);
        if (mMarker != null) {
            // The position is read before the marker is removed so that restoring places it where
            // the user left it instead of querying GPS again.
            mLocation = mMarker.getPosition();
            outState.putParcelable(KEY_MARKER_POSITION, mLocation);
            // The marker and map contents are dropped here. setupMapMarker re-creates them from
            // the saved position, in a new fragment or in onResume of this one.
            mMarker.remove();
            mMarker = null;
            if (mGoogleMap != null)
                mGoogleMap.clear();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // If the marker was dropped by onSaveInstanceState without the fragment being recreated,
        // this re-creates it as long as all three flags are still true; otherwise nothing happens
        // until the last missing event arrives.
        if (mMarker == null)
            onConnectionChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mGoogleMap != null)
            mGoogleMap.clear();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (DEBUG) Log.d(TAG, "[onMapReady()] GC: " + isGoogleClientConnected
                + " LSC: " + isLocationTrackServiceConnected);
        mGoogleMap = googleMap;
        mGoogleMap.setOnMyLocationButtonClickListener(this);
        mGoogleMap.setOnMapClickListener(this);
        mGoogleMap.setOnMapLoadedCallback(this);
        isMapReady = true;

        // If both connections were reported before the map became ready, the marker is placed
        // right here; otherwise a later connection callback places it.
        onConnectionChanged();

        // The my-location layer needs fine location permission; without it the permission is
        // requested, and the layer is enabled later in onRequestPermissionsResult if it is
        // granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GooglePlayServiceUtil.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        else
            try {
                mGoogleMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                e.printStackTrace();
            }

    }

    @Override
    public void googleClientIsConnected(boolean isConnected) {
        if (DEBUG) Log.d(TAG, "[googleClientIsConnected()] GC: " + isConnected
                + " LSC: " + isLocationTrackServiceConnected + " This: " + this);
        // A disconnect only clears the flag; an existing marker stays, but no new placement
        // happens until the client reconnects.
        isGoogleClientConnected = isConnected;
        onConnectionChanged();
    }

    @Override
    public void locationTrackServiceConnected(boolean isConnected) {
        if (DEBUG) Log.d(TAG, "[locationTrackServiceConnected()] GC: " + isGoogleClientConnected
                + " LSC: " + isConnected + " This: " + this);
        isLocationTrackServiceConnected = isConnected;
        onConnectionChanged();
    }

    private void onConnectionChanged() {
        if (DEBUG) Log.d(TAG, "[onConnectionChanged()] GC: " + isGoogleClientConnected
                + " LSC: " + isLocationTrackServiceConnected + " MAP: " + this);
        // Whichever of the three events comes last triggers placement; every later call with all
        // flags true runs setupMapMarker again, which clears the map and replaces the marker.
        if (isGoogleClientConnected && isLocationTrackServiceConnected && isMapReady)
            setupMapMarker();
    }

    private void setupMapMarker() {
        if (DEBUG) Log.d(TAG, "[setupMapMarker()] GC: " + isGoogleClientConnected
                + " LSC: " + isLocationTrackServiceConnected);
        // Clearing first keeps at most one marker on the map when placement runs more than once.
        mGoogleMap.clear();

        final LatLng currentLatLng;
        // A restored position wins over GPS; mLocation is only set on save and restore, so map
        // clicks do not update it.
        if (mLocation != null)
            currentLatLng = mLocation;
        else {
            final LocationTrackService locationTrackService = ((FeedbackActivity) getActivity()).getLocationTrackService();
            // May return null when no fix is known; the else branch then uses fixed coordinates
            // and tells the user to enable location services.
            final Location currentGPSLocation = locationTrackService.getLastLocation(this);
            if (currentGPSLocation != null)
                //Get curent location from phone GPS
                currentLatLng = new LatLng(currentGPSLocation.getLatitude(), currentGPSLocation.getLongitude());
            else {
                //If no location could be obtained use the default location e.g Karlsruhe
                currentLatLng = new LatLng(49.006888, 8.403657);

                // The OK listener is empty, so the button only dismisses the dialog.
                AlertDialog.Builder ADbuilder = new AlertDialog.Builder(getActivity());
                ADbuilder.setMessage("Aktivieren Sie die Standortermittlung um Ihre aktuelle Position zu bestimmen \n\nDiese Einstellung findes Sie unter 'Einstellungen' > 'Standort'")
                        .setTitle("Aktivierung des Standortdienstes")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                ADbuilder.create();
                ADbuilder.show();
            }
        }

        // Move camera to current lacation and zoom map
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));

        // Add marker
        if (DEBUG) Log.d(TAG, "AddMarker at: " + currentLatLng.toString());
        mMarker = mGoogleMap.addMarker(new MarkerOptions()
                .position(currentLatLng)
                .title(getResources().getString(R.string.title_fb_marker))
                .visible(true));

        //Submit location
        EventBus.getDefault().post(new MsgLocationCoord(new MCoordinate(mMarker.getPosition())));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (DEBUG) Log.d(TAG, "onRequestPermissionsResult() - requestCode: " + requestCode);
        // Only the fine-location request code is handled; other codes are ignored.
        switch (requestCode) {
            case GooglePlayServiceUtil.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0) {
                    // Granted
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (DEBUG) Log.d(TAG, "onRequestPermissionsResult - granted");
                        try {
                            mGoogleMap.setMyLocationEnabled(true);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                    // Denied
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // On denial nothing is enabled in either branch; the rationale branch only
                        // logs and breaks, and no rationale is shown.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (DEBUG) Log.d(TAG, "shouldShowRequestPermissionRationale");
                            break;
                        }
                        if (DEBUG) Log.d(TAG, "NO PERMISSIONS GIVEN!");

                    }
                }
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (DEBUG) Log.d(TAG, "onMapClick");
        if (mMarker != null) {
            // Moves the marker, posts the new coordinate, then takes a snapshot so the stored
            // image shows the new position.
            mMarker.setPosition(latLng);
            //Submit changed location
            EventBus.getDefault().post(new MsgLocationCoord(new MCoordinate(mMarker.getPosition())));
            mGoogleMap.snapshot(this);
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        if (DEBUG) Log.d(TAG, "Location button clicked");
        if (mMarker != null) {
            LocationTrackService locationTrackService = ((FeedbackActivity) getActivity()).getLocationTrackService();
            //get current location from phone GPS
            final Location currentGPSLocation = locationTrackService.getLastLocation(this);
            if (currentGPSLocation != null) {
                // Runs only when a last location is available; otherwise the marker stays where it
                // is while the map still handles the button as usual.
                mMarker.setPosition(new LatLng(currentGPSLocation.getLatitude(), currentGPSLocation.getLongitude()));
                EventBus.getDefault().post(new MsgLocationCoord(new MCoordinate(mMarker.getPosition())));
                mGoogleMap.snapshot(this);
            }
        }
        // Return false so that we don't consume the event and the default behavior still occurs
        return false;
    }

    @Override
    public void onMapLoaded() {
        // The first snapshot is taken once the tiles have loaded, so an image exists even if the
        // user never taps the map.
        mGoogleMap.snapshot(this);
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        if (DEBUG) Log.d(TAG, "onSnapshotReady File Path: " + mMapImageFileName);
        try {
            // Overwrites the previous snapshot; with an empty file name this throws
            // FileNotFoundException, which is caught and logged below.
            OutputStream fOut = new FileOutputStream(mMapImageFileName);
            try {
                // Compress image
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                fOut.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                fOut.close();
            }

            ((FeedbackActivity) getActivity()).setMapImagePath(mMapImageFileName);

        } catch (FileNotFoundException e) {
            // Failures are only logged, and the activity's image path is not updated in that case.
            Log.d("ImageCapture", "FileNotFoundException");
            Log.d("ImageCapture", e.getMessage());
        } catch (IOException e) {
            Log.d("ImageCapture", "IOException");
            Log.d("ImageCapture", e.getMessage());
        }
    }

    /**
     * Creates a JPEG-file in which the map will be stored.
     *
     * @return the path to the file in which the image will be stored.
     */
    private String createMapImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat(getResources().getString(R.string.timstamp_format), DebugSettings.LOCALE).format(new Date());
        // The trailing underscore separates the timestamp from the unique number that
        // createTempFile inserts before the .jpg suffix, giving IMG_<timestamp>_<number>.jpg.
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumDir = MediaUtil.getAlbumDir(getContext(), Feedbacks.MediaType.IMAGE);
        File imageF = null;
        try {
            // createTempFile creates the empty file in the album directory with a name that does
            // not exist yet, so two pickers started within the same timestamp do not collide.
            imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On failure an empty string is returned and kept as the file name, so every snapshot
        // write then fails and is logged.
        String imageFilePath = imageF != null ? imageF.getAbsolutePath() : "";
        return imageFilePath;
    }
}
