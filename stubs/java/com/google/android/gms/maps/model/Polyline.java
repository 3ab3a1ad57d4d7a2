// Stand-in for Google Play Services (play-services-maps): a line kept by the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> mPoints = new ArrayList<>();

    public Polyline(PolylineOptions options) {
    }

    public void setPoints(List<LatLng> points) {
        mPoints.clear();
        mPoints.addAll(points);
    }
}
