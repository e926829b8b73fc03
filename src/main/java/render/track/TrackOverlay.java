package render.track;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.track.TrackUtil;

/**
 * The track shown over the map with the current position: keeps which point of the track is
 * nearest to the position and the distance from the track.
 */
public class TrackOverlay {

	private Track track;
	private AltitudeSample position;
	private TrackPoint nearest;
	private double distance = -1;
	private boolean showing;

	public TrackOverlay(Track track) {
		this.track = track;
	}

	public void setTrack(Track track) {
		this.track = track;
		update();
	}

	public void setPos(AltitudeSample position) {
		this.position = position;
		update();
	}

	/** Finds the nearest point for the current position again. */
	public synchronized void update() {
		nearest = null;
		distance = -1;
		if (track != null && position != null && track.getPointCount() > 0) {
			int index = TrackUtil.findNearestIndex(position, track.getPoints());
			if (index >= 0) {
				track.routeBuilder.currentIndex = index;
				nearest = track.getPoint(index);
				distance = position.distanceTo(nearest);
			}
		}
	}

	public void show() {
		showing = true;
		update();
	}

	public void hide() {
		showing = false;
	}

	public boolean isShowing() {
		return showing;
	}
}
