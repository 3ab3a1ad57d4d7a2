// Stand-in for Google Play Services (play-services-maps): a marker on a map that draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng mPosition;

    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void remove() {
    }
}
