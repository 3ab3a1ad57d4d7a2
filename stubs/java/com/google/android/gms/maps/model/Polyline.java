// Stand-in for Google Play Services (play-services-maps): a line on a map that draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    public Polyline(PolylineOptions options) {
    }

    public void setPoints(List<LatLng> points) {
    }
}
