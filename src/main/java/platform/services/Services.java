package platform.services;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.microedition.midlet.MIDlet;

import shared.onyx.contacts.ContactSource;
import shared.onyx.gps.GpsPosition;
import shared.onyx.nav.Navigator;

/** Services of the platform that lie outside the app: contacts and an outside navigator. */
public class Services {
	private static final Services instance = new Services();

	/**
	 * Stand-in for an outside navigator: hands the destination to whatever app on the device
	 * takes a geo: link (a navigation or map app).
	 */
	private final Navigator navigator = new Navigator() {
		public void navigate(GpsPosition from, GpsPosition to) throws Exception {
			Context ctx = MIDlet.getActivityContext();
			if (ctx == null || to == null)
				throw new IllegalStateException("no activity or destination");
			String dest = to.getLatitude() + "," + to.getLongitude();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + dest + "?q=" + dest)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				ctx.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				throw new Exception("Navigation wird nicht unterst\u00fctzt!", e);
			}
		}
	};

	public static Services get() {
		return instance;
	}

	public static Services getInstance() {
		return instance;
	}

	public ContactSource getContactSource() {
		return new ContactSource(MIDlet.getActivityContext());
	}

	public Navigator getNavigator() {
		return navigator;
	}
}
