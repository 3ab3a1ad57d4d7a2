// Stand-in for Google Play Services (play-services-base): the result of connecting to Play Services.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return mErrorCode == SUCCESS ? null : "Error " + mErrorCode;
    }
}
