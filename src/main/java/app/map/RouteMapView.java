package app.map;

import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;

import fendelor.track.RouteTracker;

/**
 * A flat map view that can follow a route: it shows the tracked route and each turn point the
 * route tracker reports (with a banner message, held while it is an alarm).
 */
public abstract class RouteMapView extends MapViewBase {
	private RouteTracker tracker;

	protected RouteMapView(MapController controller, MapType type) {
		super(controller, type);
	}

	public void setRouteTracker(RouteTracker tracker, Track route) {
		this.tracker = tracker;
		if (route != null) {
			showTrack(route);
		}
	}

	public RouteTracker getRouteTracker() {
		return tracker;
	}

	public void onTurnPoint(TrackPoint point, boolean alarm) {
		showPoint(point, false);
		if (controller != null) {
			controller.showTimedMessage(StringTable.turnPoint, 1, alarm);
		}
	}
}
