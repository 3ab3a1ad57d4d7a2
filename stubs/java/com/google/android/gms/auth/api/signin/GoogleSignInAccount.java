// Stand-in for Google Play Services (play-services-auth): a Google account with a fresh ID token
// (a JWT issued by https://accounts.google.com for one hour; unsigned, as no Google key is here).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    static final String EXTRA_ID = "googleSignInAccountId";
    static final String EXTRA_EMAIL = "googleSignInAccountEmail";
    static final String EXTRA_GIVEN_NAME = "googleSignInAccountGivenName";
    static final String EXTRA_FAMILY_NAME = "googleSignInAccountFamilyName";

    private final String mId;
    private final String mEmail;
    private final String mGivenName;
    private final String mFamilyName;
    private final String mIdToken;

    GoogleSignInAccount(String id, String email, String givenName, String familyName) {
        mId = id;
        mEmail = email;
        mGivenName = givenName;
        mFamilyName = familyName;
        mIdToken = createIdToken();
    }

    /**
     * The account picker's answer to the sign-in intent: the user picks this account. Only a run
     * or a test calls this, in the user's place.
     */
    public static Intent userPicks(String id, String email, String givenName, String familyName) {
        return new Intent()
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_GIVEN_NAME, givenName)
                .putExtra(EXTRA_FAMILY_NAME, familyName);
    }

    static GoogleSignInAccount fromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return null;
        }
        return new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_GIVEN_NAME), data.getStringExtra(EXTRA_FAMILY_NAME));
    }

    /**
     * Unlike a Google ID token, this payload has no aud claim and its signature part stays empty.
     */
    private String createIdToken() {
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject payload = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("sub", mId)
                    .put("email", mEmail)
                    .put("given_name", mGivenName)
                    .put("family_name", mFamilyName)
                    .put("iat", now)
                    .put("exp", now + 3600);
            return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getGivenName() {
        return mGivenName;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public String getIdToken() {
        return mIdToken;
    }

    /**
     * Always null in this stub, whereas Play Services return the account's profile photo URL when
     * it has one.
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
