package fendelor.tracking;

import java.util.Vector;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.gps.GpsEvent;
import shared.onyx.gps.GpsPosition;
import shared.onyx.waypoint.Waypoint;

/**
 * Values of the tracking panels on the map: distance, ascent and descent of the positions added
 * since the track was cleared, the current position and speed from the GPS, and the waypoints
 * followed (distance and bearing from the current position).
 */
public class TrackingService {

	public interface Listener {
		void onTrackingChanged();
	}

	private static TrackingService instance;

	private final Vector<Listener> listeners = new Vector<Listener>();
	private final Vector<Object> waypoints = new Vector<Object>();
	private AltitudeSample last;
	private AltitudeSample current;
	private double distance;
	private double ascent;
	private double descent;
	private float speed = -1;

	public static synchronized TrackingService getInstance() {
		if (instance == null)
			instance = new TrackingService();
		return instance;
	}

	public void addListener(Listener l) {
		if (!listeners.contains(l))
			listeners.addElement(l);
	}

	public void removeListener(Listener l) {
		listeners.removeElement(l);
	}

	public synchronized void addPosition(AltitudeSample position) {
		if (position == null || !position.isValid())
			return;
		if (last != null) {
			distance += last.distanceTo(position);
			if (last.hasAltitude() && position.hasAltitude()) {
				float up = position.getAltitude() - last.getAltitude();
				if (up > 0)
					ascent += up;
				else
					descent -= up;
			}
		}
		last = new AltitudeSample(position);
		fire();
	}

	public synchronized void clearTrack() {
		last = null;
		distance = ascent = descent = 0;
		fire();
	}

	public void onGpsEvent(GpsEvent event) {
		GpsPosition p = event != null ? event.getPosition() : null;
		if (p == null)
			return;
		synchronized (this) {
			current = p;
			speed = p.getSpeed();
		}
		fire();
	}

	public void addWaypoint(Object waypoint) {
		if (waypoint != null && !waypoints.contains(waypoint))
			waypoints.addElement(waypoint);
		fire();
	}

	public void removeWaypoint(Object waypoint) {
		waypoints.removeElement(waypoint);
		fire();
	}

	public synchronized double getDistance() {
		return distance;
	}

	public synchronized double getAscent() {
		return ascent;
	}

	public synchronized double getDescent() {
		return descent;
	}

	/** Altitude of the last position added, NaN without one. */
	public synchronized float getAltitude() {
		return last != null && last.hasAltitude() ? last.getAltitude() : Float.NaN;
	}

	/** Speed in m/s, negative when unknown. */
	public synchronized float getSpeed() {
		return speed;
	}

	public synchronized AltitudeSample getCurrentPosition() {
		return current != null ? current : last;
	}

	/** The position of each waypoint followed (null where it has none). */
	public AltitudeSample[] getWaypointPositions() {
		Object[] all = waypoints.toArray();
		AltitudeSample[] result = new AltitudeSample[all.length];
		for (int i = 0; i < all.length; i++) {
			if (all[i] instanceof AltitudeSample)
				result[i] = (AltitudeSample) all[i];
			else if (all[i] instanceof Waypoint && ((Waypoint) all[i]).getLocation() != null)
				result[i] = ((Waypoint) all[i]).getLocation().getPosition();
		}
		return result;
	}

	private void fire() {
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++)
			((Listener) all[i]).onTrackingChanged();
	}
}
