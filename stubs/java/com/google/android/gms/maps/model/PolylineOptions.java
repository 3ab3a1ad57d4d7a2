// Stand-in for Google Play Services (play-services-maps).
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    int mColor;

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }
}
