// Stand-in for Google Play Services (play-services-maps).
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    public PolylineOptions color(int color) {
        return this;
    }
}
