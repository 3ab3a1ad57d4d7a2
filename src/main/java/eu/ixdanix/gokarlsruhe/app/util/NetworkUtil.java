/*
 * Classifies the active network as wifi, mobile or none, and applies user settings and server
 * status codes on top of that. getConnectivityStatus is the base for the other network checks. The
 * media check combines it with the stored wifi-only setting, the connectivity check shows a toast
 * when offline, and the status string gives it a label. handleResponse reacts only to HTTP 401, by
 * marking the current user as unregistered in the database.
 */
package eu.ixdanix.gokarlsruhe.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.model.MUser;

public class NetworkUtil {
	private static final boolean DEBUG = DebugSettings.DEBUG_MAIN;
	private static final String TAG = NetworkUtil.class.getSimpleName();
	/**
	 * Codes returned by getConnectivityStatus; these are the app's own values, not the
	 * ConnectivityManager constants.
	 */
	public static int TYPE_NOT_CONNECTED = 0;
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;

	/**
	 * True on wifi, or on mobile data when the wifi-only media sync setting is off. The setting
	 * defaults to on, so with the default, mobile data gives false while wifi gives true.
	 */
	public static boolean isNetworkWithMediaSettingsOk(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(SharedPrefs.SP_NAME, Context.MODE_PRIVATE);
		boolean mediaWlanActive = prefs.getBoolean(SharedPrefs.SP_SYNC_MEDIA_WITH_WLAN_ACTIVE, SharedPrefs.SP_SYNC_MEDIA_WITH_WLAN_ACTIVE_DEFAULT_VALUE);
		if (DEBUG) Log.d(TAG, "mediaWlanActive: " + mediaWlanActive);
		if (DEBUG) Log.d(TAG, "isNetworkWithMediaSettingsOk: " + (getConnectivityStatus(context) == TYPE_MOBILE && (mediaWlanActive == false) || getConnectivityStatus(context) == TYPE_WIFI));

		// && binds tighter than ||, so this reads as (mobile and not wifi-only) or wifi. Each call
		// queries the connectivity service again.
		if (getConnectivityStatus(context) == TYPE_MOBILE && (mediaWlanActive == false) || getConnectivityStatus(context) == TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * Shows a short no-network toast when offline.
	 */
	public static boolean isConnectedToNetwork(Activity activity) {
		boolean rc = true;
		if (getConnectivityStatus(activity) == TYPE_NOT_CONNECTED) {
			rc = false;
			Toast.makeText(activity, activity.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
		return rc;
	}

	/**
	 * Any network type other than wifi or mobile counts as not connected, as does having no active
	 * network.
	 */
	public static int getConnectivityStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		if (null != activeNetwork) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return TYPE_WIFI;

			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				return TYPE_MOBILE;
		}
		return TYPE_NOT_CONNECTED;
	}

	public static String getConnectivityStatusString(Context context) {
		String status = null;
		int conn = getConnectivityStatus(context);
		if (conn == NetworkUtil.TYPE_WIFI) {
			status = "Wifi enabled";
		} else if (conn == NetworkUtil.TYPE_MOBILE) {
			status = "Mobile data enabled";
		} else if (conn == NetworkUtil.TYPE_NOT_CONNECTED) {
			status = "Not connected to Internet";
		}
		return status;
	}

	/**
	 * Only 401 has an effect: the current user is flagged as no longer registered and saved, and
	 * nothing happens when there is no current user. Other 4xx codes and all 5xx codes pass
	 * through empty switches.
	 */
	public static void handleResponse(Context context, int response){
		if ((response >= 400) && (response < 500) ){
			switch(response) {
				case 401: { // Unauthorized
					// mark the current user as no longer registered with the app server
					MUser user = SharedData.getInstance().getCurrentUser();
					if (user != null){
						user.setRegisteredWithAppServer(false);
						DBHelper db = DBHelper.getInstance(context);
						db.updateUser(user);
					}
					break;
				}
				default:
					break;
			}
		}

		if ((response >= 500) && (response < 600) ){
			switch(response) {
				default:
					break;
			}
		}

	}

}
