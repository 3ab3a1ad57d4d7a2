/*
 * Holds one geographic position with its time, accuracy and location provider. It brings the Maps
 * LatLng, the platform Location and the Feedbacks.Coordinate message into one app-side form. Each
 * constructor fills a different set of fields, and the rest keep Java defaults: 0 for numbers,
 * null for the provider. getLatLng rebuilds a LatLng from the stored latitude and longitude for
 * map use.
 */
package eu.ixdanix.gokarlsruhe.app.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

public class MCoordinate {

    // Values
    private long mId;
    private double mLatitude;
    private double mLongitude;
    private long mTimestamp;
    private float mAccuracy;
    private String mProvider;

    /* Constructor */

    public MCoordinate()
    {
    }

    /**
     * Accuracy and provider stay at 0 and null here.
     */
    public MCoordinate(long id, double latitude, double longitude, long timestamp)
    {
        this.setId(id);
        this.setLatitude(latitude);
        this.setLongitude(longitude);
        this.setTimestamp(timestamp);
    }

    public MCoordinate(LatLng position)
    {
        this.setId(-1);
        this.setLatitude(position.latitude);
        this.setLongitude(position.longitude);
        // Stamps the moment of creation, since a LatLng carries no time; accuracy and provider
        // stay unset.
        this.setTimestamp(System.currentTimeMillis());
    }

    public MCoordinate(Location location)
    {
        this.setId(-1);
        this.setLatitude(location.getLatitude());
        this.setLongitude(location.getLongitude());
        // Uses the current clock rather than the Location's own fix time, so the timestamp records
        // when this object was built.
        this.setTimestamp(System.currentTimeMillis());
        this.setAccuracy(location.getAccuracy());
        this.setProvider(location.getProvider());
    }

    /**
     * All values, including the sender's timestamp, come from the message. The id stays 0, since
     * the message carries none.
     */
    public MCoordinate(Feedbacks.Coordinate coordinate)
    {
        this.setLatitude(coordinate.getLatitude());
        this.setLongitude(coordinate.getLongitude());
        this.setAccuracy(coordinate.getAccuracy());
        this.setProvider(coordinate.getProvider());
        this.setTimestamp(coordinate.getTimestamp());
    }



    /* Getter & Setter */

    public long getId() {
        return mId;
    }
    public void setId(long id) {
        this.mId = id;
    }

    public double getLatitude() {
        return mLatitude;
    }
    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    public float getAccuracy() {
        return mAccuracy;
    }
    public void setAccuracy(float accuracy) {
        this.mAccuracy = accuracy;
    }

    public LatLng getLatLng() {
        // Builds a new LatLng on every call, so changing the returned object doesn't affect this
        // coordinate.
        return new LatLng(mLatitude, mLongitude);
    }

    public String getProvider() {
        return mProvider;
    }
    public void setProvider(String provider) {
        this.mProvider = provider;
    }



    /* Others */

    public String toString() {
        return "[MCoordinate] Id: " + mId + " Timestamp: " + mTimestamp + "\n" +
                "              Lat: " + mLatitude + " Lng: " + mLongitude + " Acc: " + mAccuracy + " Provider: " + mProvider;
    }


}
