package fendelor.dialogs.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.microedition.midlet.MIDlet;

import shared.onyx.app.Log;
import shared.onyx.lang.StringTable;

import fendelor.dialogs.Dialogs;

/**
 * Hands turn-by-turn navigation along a navigation track to an outside navigator app (an Android
 * ACTION_VIEW intent with a geo: destination; the route goes along as extras).
 */
public class NavigationStarter {

	/**
	 * @param navFile navigation file of the track
	 * @param mode start mode (0: from the current position)
	 * @param route the route points, "lat,lon;lat,lon;..."
	 * @param destination the destination, "lat,lon"
	 */
	public static boolean start(String navFile, int mode, String route, String destination) {
		Context context = MIDlet.getActivityContext();
		if (context == null || destination == null) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + destination + "?q=" + destination));
		intent.putExtra("route", route);
		intent.putExtra("navFile", navFile);
		intent.putExtra("mode", mode);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.logErrorDetail("NavigationStarter", e);
			Dialogs.showMessage(StringTable.NOTICE, StringTable.noNavigator);
			return false;
		}
	}
}
