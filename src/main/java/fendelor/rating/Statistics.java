package fendelor.rating;

import shared.onyx.app.Log;

/**
 * Usage counters of the app (GPS starts, routes shown, tours loaded, maps and tracks opened, recordings started), kept in the settings
 * "stat.*". Counters are loaded with the instance and written back by release().
 */
public class Statistics {
	private static Statistics instance;

	public int gpsStartCount;
	public int routesShown;
	public int tourLoads;
	public int mapsOpened;
	public int tracksOpened;
	public int recordingsStarted;

	public static synchronized Statistics getInstance() {
		if (instance == null) {
			instance = new Statistics();
			instance.gpsStartCount = read("stat.gpsStarts");
			instance.routesShown = read("stat.routesShown");
			instance.tourLoads = read("stat.tourLoads");
			instance.mapsOpened = read("stat.mapsOpened");
			instance.tracksOpened = read("stat.tracksOpened");
			instance.recordingsStarted = read("stat.recordingsStarted");
		}
		return instance;
	}

	/** Stores the counters and drops the instance (the app ends). */
	public static synchronized void release() {
		if (instance != null) {
			try {
				Settings.getInstance().set("stat.gpsStarts", String.valueOf(instance.gpsStartCount));
				Settings.getInstance().set("stat.routesShown", String.valueOf(instance.routesShown));
				Settings.getInstance().set("stat.tourLoads", String.valueOf(instance.tourLoads));
				Settings.getInstance().set("stat.mapsOpened", String.valueOf(instance.mapsOpened));
				Settings.getInstance().set("stat.tracksOpened", String.valueOf(instance.tracksOpened));
				Settings.getInstance().set("stat.recordingsStarted", String.valueOf(instance.recordingsStarted));
			} catch (Exception e) {
				Log.logErrorDetail("Statistics", e);
			}
			instance = null;
		}
	}

	private static int read(String key) {
		try {
			return Settings.getInstance().getInt(key, 0);
		} catch (Exception e) {
			return 0;
		}
	}
}
