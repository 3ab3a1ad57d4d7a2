// Stand-in for Google Play Services (play-services-location): how often positions are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    private long mInterval = 3600000;
    private long mFastestInterval = 600000;
    private int mPriority = 102;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public long getFastestInterval() {
        return mFastestInterval;
    }

    public int getPriority() {
        return mPriority;
    }
}
