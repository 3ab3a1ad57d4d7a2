// Stand-in for Google Play Services (play-services-base): a result that carries a status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
