/*
 * Checks that Google Play services can be used on the device and inspects Google ID tokens.
 * checkGooglePlayService turns availability into a boolean. For fixable problems it first offers
 * the platform's error dialog, and otherwise it shows a toast. verifyToken checks a token on a
 * background thread and only logs its claims. The two public request codes are exposed for
 * callers' location settings and permission flows.
 */
package eu.ixdanix.gokarlsruhe.app.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

public class GooglePlayServiceUtil {
	private static final String TAG = "GooglePlayServiceUtil";
	/**
	 * Request code passed to the error dialog; the dialog's result returns to the activity under
	 * this value.
	 */
	private static int REQUEST_GOOGLE_PLAY_SERVICES = 1000;
	public static final int REQUEST_LOCATION_SETTINGS = 100;
	public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 200;

	public static boolean checkGooglePlayService(Activity activity) {
		Log.d(TAG, "checkGooglePlayService()");
		// Check whether the device is ready for the GooglePlayService.
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int errorCode = apiAvailability.isGooglePlayServicesAvailable(activity);
		if (errorCode == ConnectionResult.SUCCESS) {
			Log.d(TAG, "checkGooglePlayService(): Google Api available");
			return true;
		} else if (apiAvailability.isUserResolvableError(errorCode)) {
			// If the dialog is shown, the user is asked to fix the problem and false is returned
			// at once. If no dialog can be shown, control falls through to the toast below.
			if (apiAvailability.showErrorDialogFragment(activity, errorCode, REQUEST_GOOGLE_PLAY_SERVICES)) {
				return false;
			}
		}
		// Reached for errors the user cannot resolve, or when no dialog could be shown; the error
		// text is shown as a long toast.
		String errorMsg = GoogleApiAvailability.getInstance().getErrorString(errorCode);
		Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
		return false;
	}

	public static boolean verifyToken(final String token, Activity activity) {

		HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
		JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
		// The verifier accepts only tokens from the named issuer and uses the HTTP transport to
		// fetch the signing keys.
		final GoogleIdTokenVerifier verifier = new GoogleIdTokenVerifier.Builder(httpTransport, jsonFactory)
			.setAudience(null)
			.setIssuer("https://accounts.google.com")
			.build();

		// Verification needs network access, so it runs on AsyncTask's background executor and not
		// on the calling thread.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					GoogleIdToken idToken = verifier.verify(token);
					// verify returns null for a token that fails its checks, so only accepted
					// tokens are logged.
					if (idToken != null) {
						GoogleIdToken.Payload payload = idToken.getPayload();
						Log.d(TAG, "Name: " + payload.get("name") + " Vorname: " + payload.get("given_name"));
						Log.d(TAG, "TOKEN Header: " + String.valueOf(idToken.getHeader().toPrettyString()));
						Log.d(TAG, "TOKEN Payload: " + String.valueOf(idToken.getPayload().toPrettyString()));
						// The expiry is logged in seconds, while the current time below is in
						// milliseconds.
						Log.d(TAG, "TOKEN   Time: " + String.valueOf(idToken.getPayload().getExpirationTimeSeconds()));
						Log.d(TAG, "Current Time: " + System.currentTimeMillis());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Returns false before the background check has run or finished; the verification outcome
		// does not reach the caller.
		return false;
	}

}
