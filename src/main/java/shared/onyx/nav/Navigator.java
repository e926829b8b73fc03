package shared.onyx.nav;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.gps.GpsPosition;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.NavMode;
import fendelor.apps.common.StartMode;

/**
 * Navigation to a destination: handed to a navigation app outside (navigate), or started in the
 * app itself (navigateTo: the destination is opened as the target track).
 */
public interface Navigator {

	void navigate(GpsPosition from, GpsPosition to) throws Exception;

	default void navigateTo(AltitudeSample destination, NavMode mode, String name) {
		AppContext.getInstance().getNavigationController().setDestination(destination, StartMode.DEFAULT, name);
	}

	/** The track opened on the map, or null. */
	default shared.onyx.track.Track getCurrentTrack() {
		return AppContext.getInstance().getNavigationController().getOpenedTrack();
	}

	/** Opens the track on the map; showOnly keeps navigation from starting along it. */
	default void showTrack(shared.onyx.track.Track track, boolean showOnly, NavMode mode) throws Exception {
		AppContext.getInstance().getNavigationController().openTrack(track, !showOnly, StartMode.DEFAULT);
	}
}
