package fendelor.track;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.PositionListener;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;

import fendelor.location.GpsManager;

/**
 * Follows a route while enabled: each GPS position that comes within TURN_RADIUS of the next turn
 * point (a point where the route bends by more than TURN_ANGLE degrees) reports it; the last point
 * of the route reports with alarm set, and tracking ends there.
 */
public abstract class RouteTracker implements PositionListener {
	static final double TURN_RADIUS = 30;
	static final double TURN_ANGLE = 45;

	private final Track route;
	private int next = -1;
	private boolean enabled;

	public RouteTracker(Track route) {
		this.route = route;
	}

	public abstract void onTurnPoint(TrackPoint turnPoint, boolean alarm);

	public void setEnabled(boolean on) {
		if (on == enabled)
			return;
		enabled = on;
		if (on) {
			next = nextTurnPoint(0);
			GpsManager.getInstance().addPositionListener(this);
		} else
			GpsManager.getInstance().removePositionListener(this);
	}

	public boolean isActive() {
		return enabled && next >= 0;
	}

	public void onPositionChanged(AltitudeSample position) {
		if (!isActive() || position == null || !position.isValid())
			return;
		TrackPoint point = route.getPoint(next);
		if (position.distanceTo(point) > TURN_RADIUS)
			return;
		boolean last = next == route.getSize() - 1;
		next = last ? -1 : nextTurnPoint(next + 1);
		onTurnPoint(point, last);
	}

	/** Index of the first turn point at or after from (the last point counts), -1 when none. */
	int nextTurnPoint(int from) {
		int size = route.getSize();
		for (int i = Math.max(from, 1); i < size - 1; i++) {
			double in = route.getPoint(i - 1).bearingTo(route.getPoint(i));
			double out = route.getPoint(i).bearingTo(route.getPoint(i + 1));
			double turn = Math.abs(out - in) % 360;
			if (Math.min(turn, 360 - turn) > TURN_ANGLE)
				return i;
		}
		return size > 0 ? size - 1 : -1;
	}
}
