// Stand-in for Google Play Services (play-services-auth): clearing a token forgets the signed-in
// account it belongs to.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        if (token == null) {
            throw new GoogleAuthException("No token");
        }
        GoogleSignInApi.forgetToken(context, token);
    }
}
