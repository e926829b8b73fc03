/*
 * Sets the activity's requested screen orientation from the format setting.
 */
package onyx.microedition.lcdui.display;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/** The display format setting ("disp.format"): 0 follows the device, 1 portrait, 2 landscape. */
public class DisplayFormat {
	public static void apply(Activity activity, int format) {
		if (activity == null)
			return;
		// Any value other than 1 or 2, such as 0 or an out-of-range number, leaves the orientation
		// unspecified.
		int orientation = format == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: format == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		activity.setRequestedOrientation(orientation);
	}
}
