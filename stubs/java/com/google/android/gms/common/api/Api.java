// Stand-in for Google Play Services (play-services-base): one Play Services API that a client adds.
package com.google.android.gms.common.api;

public final class Api<O> {
}
