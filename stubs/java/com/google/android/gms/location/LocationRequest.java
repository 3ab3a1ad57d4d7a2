// Stand-in for Google Play Services (play-services-location): how often positions are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    private long mFastestInterval = 600000;

    public LocationRequest setInterval(long millis) {
        // This is ignored, and updates come at the fastest interval.
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getFastestInterval() {
        return mFastestInterval;
    }
}
