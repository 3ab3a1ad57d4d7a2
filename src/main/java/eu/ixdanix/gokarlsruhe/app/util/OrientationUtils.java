package eu.ixdanix.gokarlsruhe.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Helpers to lock and unlock the screen orientation of an activity.
 */
public class OrientationUtils {

	private OrientationUtils() {
	}

	public static void lockOrientationLandscape(final Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public static void lockOrientationPortrait(final Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Locks the current orientation, including its reverse variant, so a rotation does not
	 * recreate the activity. Landscape at rotation 180 or 270 is the reverse landscape; portrait
	 * is the reverse portrait at rotation 180, or at 90 on a device whose natural orientation is
	 * landscape. Other orientation values leave the request unchanged.
	 */
	public static void lockOrientation(final Activity activity) {
		final int landscape = Configuration.ORIENTATION_LANDSCAPE;
		final int orientation = activity.getResources().getConfiguration().orientation;
		final int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(rotation == Surface.ROTATION_0
						? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else if (orientation == landscape) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(rotation == Surface.ROTATION_180
						? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (orientation == landscape) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		}
	}

	/**
	 * SCREEN_ORIENTATION_USER hands control back to the user's rotation preference.
	 */
	public static void unlockOrientation(final Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}
}
