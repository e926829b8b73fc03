package core.main;

import fendelor.location.GpsManager;
import shared.onyx.app.TaskScheduler;
import shared.onyx.gps.GpsState;

/** The app core as platform-independent code sees it: the GPS switch. */
public class Core {
	private static final Core instance = new Core();

	private final GpsState gps = new GpsState() {
		public boolean isActive() {
			return GpsManager.getInstance().getState() != GpsManager.STATE_OFF;
		}

		/** Connects the GPS in the background; the caller asks again later. */
		public void activate() {
			TaskScheduler.execute(new Runnable() {
				public void run() {
					GpsManager.getInstance().connect(1);
				}
			});
		}
	};

	public static Core getInstance() {
		return instance;
	}

	public GpsState getGps() {
		return gps;
	}
}
