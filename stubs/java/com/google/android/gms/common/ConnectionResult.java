// Stand-in for Google Play Services (play-services-base): the result of connecting to Play Services.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    /** The stand-in's connections never fail, so no result carries an error. */
    public String getErrorMessage() {
        return null;
    }
}
