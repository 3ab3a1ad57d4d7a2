package eu.ixdanix.gokarlsruhe.app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import okhttp3.HttpUrl;

public class ServiceManager {
    /**
     * Built lazily and shared process-wide. Callers keep whatever instance they obtained, even
     * after a rebuild.
     */
    private static ServiceImpl services = null;
    private static String idToken;

    public static ServiceImpl getServices(Context context) {
        if (services == null) {
            updateServices(context);
        }

        return services;
    }

    public static void updateServices(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("SP_NAME", context.MODE_PRIVATE);
        String ipConnPref = sharedPref.getString("SP_APP_SERVER_HOST", "https://api.cityfeedback.example");
        // A non-numeric stored port throws NumberFormatException here.
        int portConnPref = Integer.parseInt(sharedPref.getString("SP_APP_SERVER_PORT", "443"));

        Log.d("ServiceManager", ipConnPref + ":" + portConnPref + "/");

        HttpUrl httpUrl = HttpUrl.parse(ipConnPref + ":" + portConnPref + "/");
        services = new ServiceImpl(httpUrl, idToken);
    }

    /**
     * The token must be stored before the rebuild so that the new interceptor picks it up.
     */
    public static void updateIdToken(Context context, String idToken) {
        ServiceManager.idToken = idToken;
        updateServices(context);
    }
}
