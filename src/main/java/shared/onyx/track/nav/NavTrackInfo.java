package shared.onyx.track.nav;

import shared.onyx.track.Track;

/**
 * What a navigation track (made by the router) says about itself: its id, until when it may be
 * used (0 = always) and the navigation settings it was made with. The track keeps this as its
 * property "navigation" in the form "id|expiry millis|settings".
 */
public class NavTrackInfo {

	public final String id;
	public final long expires;
	public final String navigationInfo;

	public NavTrackInfo(String navigationData) {
		String[] f = navigationData != null ? navigationData.split("\\|", 3) : new String[0];
		id = f.length > 0 && f[0].length() > 0 ? f[0] : null;
		long e = 0;
		if (f.length > 1) {
			try {
				e = Long.parseLong(f[1].trim());
			} catch (NumberFormatException ex) {
				e = -1;
			}
		}
		expires = e;
		navigationInfo = f.length > 2 ? f[2] : null;
	}

	/** For a navigation file: id and expiry from its own navigation data, info the settings. */
	public NavTrackInfo(String navigationFile, String info) {
		NavTrackInfo data = new NavTrackInfo(new Track(null, navigationFile).getNavigationData());
		id = data.id;
		expires = data.expires;
		navigationInfo = info;
	}

	public boolean isValid() {
		return id != null && (expires == 0 || (expires > 0 && System.currentTimeMillis() < expires));
	}
}
