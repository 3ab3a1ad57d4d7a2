/*
 * Collects the preference file name, the keys and their defaults for SharedPreferences, as read
 * for example by NetworkUtil's media sync check. Each default constant pairs with the key that
 * shares its prefix, and the consent keys have no defaults here.
 */
package eu.ixdanix.gokarlsruhe.app.util;

/**
 * Keys and default values for the shared preferences.
 */
public class SharedPrefs {

    /**
     * Name of the preferences file that NetworkUtil opens in private mode.
     */
    public static final String SP_NAME = "SP_NAME";

    public static final String SP_TRACKING_ACCURACY = "SP_TRACKING_ACCURACY";
    /**
     * The default equals the high-accuracy value, so tracking starts at high accuracy.
     */
    public static final int    SP_TRACKING_ACCURACY_DEFAULT_VALUE = 0;
    public static final int    TRACKING_ACCURACY_HIGH_VALUE = 0;
    public static final int    TRACKING_ACCURACY_MID_VALUE = 1;
    public static final int    TRACKING_ACCURACY_LOW_VALUE = 2;

    public static final String SP_APP_SERVER_HOST = "SP_APP_SERVER_HOST";
    /**
     * Host and port are both stored as strings, and the default port is the HTTPS port.
     */
    public static final String SP_APP_SERVER_PORT = "SP_APP_SERVER_PORT";
    public static final String SP_APP_SERVER_HOST_DEFAULT_VALUE= "https://api.city-feedback.example";
    public static final String SP_APP_SERVER_PORT_DEFAULT_VALUE= "443";

    /**
     * Only a default is given for the map view address; no key for it appears in this class.
     */
    public static final String SP_APP_MAP_VIEW_URL_DEFAULT_VALUE= "https://webapp.city-feedback.example/assets/fbmap/indexKarte.html";

    public static final String SP_SYNC_MEDIA_WITH_WLAN_ACTIVE = "SP_SYNC_MEDIA_WITH_WLAN_ACTIVE";
    /**
     * On by default, which makes isNetworkWithMediaSettingsOk refuse mobile data until the user
     * turns it off.
     */
    public static final boolean SP_SYNC_MEDIA_WITH_WLAN_ACTIVE_DEFAULT_VALUE = true;
    public static final String SP_PUSH_MESSAGES_ACTIVE = "SP_PUSH_MESSAGES_ACTIVE";
    public static final boolean SP_PUSH_MESSAGES_ACTIVE_DEFAULT_VALUE = true;
    /**
     * No default constants are defined for these consent keys.
     */
    public static final String SP_DATA_PROTECTION_APPROVAL = "SP_DATA_PROTECTION_APPROVAL";
    public static final String SP_MEDIA_IMAGE_APPROVAL = "SP_MEDIA_IMAGE_APPROVAL";
    public static final String SP_MEDIA_VIDEO_APPROVAL = "SP_MEDIA_VIDEO_APPROVAL";
    public static final String SP_MEDIA_AUDIO_APPROVAL = "SP_MEDIA_AUDIO_APPROVAL";
    public static final String SP_MEDIA_FEEDBACK_APPROVAL = "SP_MEDIA_FEEDBACK_APPROVAL";
}
