// Stand-in for Google Play Services (play-services-auth): Google sign-in. The account picker is
// answered with GoogleSignInAccount.userPicks; the account last signed in is remembered on the
// device until sign-out, revocation or a cleared token, and silent sign-in returns it at once.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String PREFS = "com.google.android.gms.signin";

    private static Context sContext;

    public Intent getSignInIntent(GoogleApiClient client) {
        sContext = client.getContext().getApplicationContext();
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.fromIntent(data);
        // The account is remembered only if getSignInIntent ran first in this process and set the
        // context; Play Services keep the signed-in account either way.
        if (account != null && sContext != null) {
            prefs(sContext).edit()
                    .putString(GoogleSignInAccount.EXTRA_ID, account.getId())
                    .putString(GoogleSignInAccount.EXTRA_EMAIL, account.getEmail())
                    .putString(GoogleSignInAccount.EXTRA_GIVEN_NAME, account.getGivenName())
                    .putString(GoogleSignInAccount.EXTRA_FAMILY_NAME, account.getFamilyName())
                    .putString("idToken", account.getIdToken())
                    .apply();
        }
        return new GoogleSignInResult(account);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        SharedPreferences p = prefs(client.getContext());
        GoogleSignInAccount account = null;
        if (p.contains(GoogleSignInAccount.EXTRA_ID)) {
            account = new GoogleSignInAccount(p.getString(GoogleSignInAccount.EXTRA_ID, null),
                    p.getString(GoogleSignInAccount.EXTRA_EMAIL, null),
                    p.getString(GoogleSignInAccount.EXTRA_GIVEN_NAME, null),
                    p.getString(GoogleSignInAccount.EXTRA_FAMILY_NAME, null));
            p.edit().putString("idToken", account.getIdToken()).apply();
        }
        // A remembered account is known at once; without one the failure comes later, as from
        // Play Services.
        return new OptionalPendingResult<>(new GoogleSignInResult(account), account != null);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        prefs(client.getContext()).edit().clear().apply();
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return signOut(client);
    }

    /** Forgets the remembered account when the token is its own. */
    public static void forgetToken(Context context, String token) {
        SharedPreferences p = prefs(context);
        if (token.equals(p.getString("idToken", null))) {
            p.edit().clear().apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
