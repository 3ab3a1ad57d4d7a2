// Stand-in for Google Play Services (play-services-maps): a camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final com.google.android.gms.maps.model.LatLng mTarget;
    final Float mZoom;

    CameraUpdate(com.google.android.gms.maps.model.LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition apply(CameraPosition from) {
        return new CameraPosition(mTarget, mZoom != null ? mZoom : from.zoom);
    }
}
