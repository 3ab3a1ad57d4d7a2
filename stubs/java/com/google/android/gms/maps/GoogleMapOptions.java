// Stand-in for Google Play Services (play-services-maps).
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    /**
     * Like every setter here, it ignores its argument and returns this; the library records the
     * option for the map.
     */
    public GoogleMapOptions mapType(int type) {
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }
}
