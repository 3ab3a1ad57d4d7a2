/*
 * Checks a Google ID token string away from the main thread. onPreExecute builds a verifier backed
 * by Google's public key manager, doInBackground verifies the first parameter, and onPostExecute
 * passes the original sign-in result together with the verified token, or null, to the handler.
 * The handler is called with no null check, so it has to be set before execute.
 */
package eu.ixdanix.gokarlsruhe.app.common;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.googleapis.auth.oauth2.GooglePublicKeysManager;
import com.google.api.client.json.jackson2.JacksonFactory;

public class VerifyIdToken extends AsyncTask<String, Void, GoogleIdToken> {

    private static final String TAG = "VerifyIdToken";

    private GoogleIdTokenVerifier mVerifier;
    private GoogleSignInResult mGoogleSignInResult;
    private VerifyIdTokenHandler mVerifyIdTokenHandler;

    public VerifyIdToken(GoogleSignInResult googleSignInResult) {
        mGoogleSignInResult = googleSignInResult;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        GooglePublicKeysManager gpkm = new GooglePublicKeysManager(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance());
        // Tokens whose issuer claim differs from this exact value fail verification.
        mVerifier = new GoogleIdTokenVerifier.Builder(gpkm)
                .setAudience(null)
                .setIssuer("https://accounts.google.com")
                .build();
    }

    @Nullable
    @Override
    protected GoogleIdToken doInBackground(String... params) {
        GoogleIdToken idToken = null;
        // Only the first argument is used; execute must be given at least one string.
        String idTokenString = params[0];
        try {
            // verify returns null for a token that fails its checks; exceptions such as key-fetch
            // or parse errors are printed and also leave null, so the handler cannot tell the two
            // cases apart.
            idToken = mVerifier.verify(idTokenString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idToken;
    }

    @Override
    protected void onPostExecute(GoogleIdToken googleIdToken) {
        super.onPostExecute(googleIdToken);

        // Runs on the main thread, so the handler may update the UI directly.
        mVerifyIdTokenHandler.onIdTokenVerified(mGoogleSignInResult, googleIdToken);
    }

    public void setVerifyIdTokenHandler(VerifyIdTokenHandler verifyIdTokenHandler) {
        mVerifyIdTokenHandler = verifyIdTokenHandler;
    }

    public interface VerifyIdTokenHandler {
        void onIdTokenVerified(GoogleSignInResult googleSignInResult, @Nullable GoogleIdToken googleIdToken);
    }
}
