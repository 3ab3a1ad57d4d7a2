/*
 * Holds one process-wide ServiceImpl. It is built on first use from the server host and port
 * stored in shared preferences and from the current ID token, and rebuilt on request or whenever
 * the token changes.
 */
package eu.ixdanix.gokarlsruhe.app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import eu.ixdanix.gokarlsruhe.app.util.SharedPrefs;

import okhttp3.HttpUrl;

public class ServiceManager {
    private static ServiceImpl services = null;
    private static String idToken;

    /**
     * Builds only on first use; later preference changes take effect only after updateServices is
     * called.
     */
    public static ServiceImpl getServices(Context context) {
        if (services == null) {
            updateServices(context);
        }

        return services;
    }

    public static void updateServices(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SharedPrefs.SP_NAME, Context.MODE_PRIVATE);
        String ipConnPref = sharedPref.getString(SharedPrefs.SP_APP_SERVER_HOST, "https://api.cityfeedback.example");
        // The port is stored as a string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        int portConnPref = Integer.parseInt(sharedPref.getString(SharedPrefs.SP_APP_SERVER_PORT, SharedPrefs.SP_APP_SERVER_PORT_DEFAULT_VALUE));

        Log.d("ServiceManager", ipConnPref + ":" + portConnPref + "/");

        // The base URL is host, colon, port and a trailing slash; for example, host value H and
        // port 8080 give H:8080/. Retrofit resolves the relative paths in Services against it.
        HttpUrl httpUrl = HttpUrl.parse(ipConnPref + ":" + portConnPref + "/");
        services = new ServiceImpl(httpUrl, idToken);
    }

    /**
     * Rebuilds the services so the interceptor carries the new token; anyone still holding the old
     * ServiceImpl keeps sending the old token.
     */
    public static void updateIdToken(Context context, String idToken) {
        ServiceManager.idToken = idToken;
        updateServices(context);
    }
}
