/*
 * Answers whether the device has a connected active network, through one shared instance. A null
 * MIDlet or a missing connectivity service counts as not connected.
 */
package javax.microedition.midlet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network check: is a data connection up. */
public class NetworkCheck {
	private static final NetworkCheck instance = new NetworkCheck();

	public static NetworkCheck getInstance() {
		return instance;
	}

	public boolean isConnected(MIDlet midlet) {
		if (midlet == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) midlet.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		// Null when no network is active.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
