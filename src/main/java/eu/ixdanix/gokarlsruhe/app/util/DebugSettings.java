/*
 * Holds the compile-time logging switches and the locale that the app's classes share; every field
 * is a static constant, and the only method is a pass-through title helper.
 */
package eu.ixdanix.gokarlsruhe.app.util;

import java.util.Locale;

/**
 * class to define locale, controll logging .
 */

public class DebugSettings {

    /**
     * Each flag is a compile-time constant. Classes copy one into their own DEBUG field, as
     * MediaUtil and NetworkUtil do with DEBUG_MAIN, and skip their guarded log calls when it is
     * false.
     */
    public static final boolean MAIN_ACTIVITY_DEBUG = true;
    public static final boolean LOGIN_ACTIVITY_DEBUG = true;
    public static final boolean MEDIA_ACTIVITY_DEBUG = true;
    public static final boolean FB_DESCRIPTION_MEDIA_FRAGMENT_DEBUG = true;
    public static final boolean NEWS_ACTIVITY_DEBUG = true;
    public static final boolean NEWS_CURSOR_ADAPTER_DEBUG = true;
    public static final boolean FEEDBACK_ACTIVITY_DEBUG= true;
    /**
     * This is the only flag that is switched off.
     */
    public static final boolean FB_CATEGORY_ADAPTER_DEBUG = false;
    public static final boolean FB_LOCATION_PICKER_FRAGMENT_DEBUG = true;
    public static final boolean FEEDBACK_LOCATION_SESSION_DEBUG = true;
    public static final boolean FEEDBACK_ROUTE_SESSION_DEBUG = true;
    public static final boolean FB_ROUTE_TRACK_FRAGMENT_DEBUG = true;
    public static final boolean SHARED_ACTIVITY_DEBUG = true;
    public static final boolean DEBUG_MAIN = true;
    public static final boolean MAP_ACTIVITY_DEBUG = true;
    public static final boolean MAIN_SERVICE_DEBUG = true;
    public static final boolean LOCATION_TRACK_SERVICE_DEBUG = true;
    public static final boolean SHAREDLR_DBHELPER_DEBUG = true;

    public static final boolean MA_SHAREDLR_FRAGMENT_DEBUG = true;
    public static final boolean MA_DEBUG_FRAGMENT_DEBUG = true;
    public static final boolean MA_MAIN_FRAGMENT_DEBUG = true;
    public static final boolean MA_NEWS_FRAGMENT_DEBUG = true;

	/**
	 * MediaUtil.createMediaFile formats its default timestamp with this locale, so file names
	 * follow German formatting rules.
	 */
	public static final Locale LOCALE = Locale.GERMANY;

    /**
     * Returns its argument unchanged.
     */
    public static String setDebugTitle(String val){
        return val;
    }

}
