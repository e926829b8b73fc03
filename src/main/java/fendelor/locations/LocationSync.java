package fendelor.locations;

import shared.onyx.app.Log;
import shared.onyx.app.TaskScheduler;

/**
 * Brings the location database in line with its files at start-up, in the background, so the
 * first search finds the saved locations.
 */
public final class LocationSync {

	private LocationSync() {
	}

	public static void start() {
		TaskScheduler.execute(new Runnable() {
			public void run() {
				try {
					LocationDatabase.getInstance().load();
				} catch (Exception e) {
					Log.logErrorDetail("LocationSync", e);
				}
			}
		});
	}
}
