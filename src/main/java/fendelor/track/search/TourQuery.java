package fendelor.track.search;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.track.info.TourInfo;

/**
 * A tour search: tours whose start lies within radius km (0: any distance) of the location and
 * whose name contains the text, nearest first, at most max; the licence key goes along.
 */
public class TourQuery {
	public String text = "";
	public int radius = 50;
	public int max = 50;
	public String license;
	private AltitudeSample location;

	public void setLocation(AltitudeSample location) {
		this.location = location;
	}

	public AltitudeSample getLocation() {
		return location;
	}

	/** Distance in metres from the location to the tour start; 0 without either. */
	public double distanceTo(TourInfo tour) {
		return (location == null || tour.position == null) ? 0 : location.distanceTo(tour.position);
	}

	public boolean matches(TourInfo tour) {
		if (text != null && text.length() > 0 && (tour.name == null || tour.name.toLowerCase().indexOf(text.toLowerCase()) < 0))
			return false;
		return radius <= 0 || location == null || (tour.position != null && distanceTo(tour) <= radius * 1000.0);
	}
}
