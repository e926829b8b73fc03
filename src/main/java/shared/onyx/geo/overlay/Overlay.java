package shared.onyx.geo.overlay;

import shared.onyx.geo.GeoPoint;

/**
 * An area laid over the map: a name and an outline (lat/lon pairs). With three or more points the
 * outline is a polygon, otherwise only its bounding box counts.
 */
public class Overlay {
	private final String name;
	private final String fileName;
	private final double[] lats, lons;

	public Overlay(String name, String fileName, double[] lats, double[] lons) {
		this.name = name;
		this.fileName = fileName;
		this.lats = lats;
		this.lons = lons;
	}

	public String getName() {
		return name;
	}

	public int size() {
		return lats.length;
	}

	public double getLatitude(int i) {
		return lats[i];
	}

	public double getLongitude(int i) {
		return lons[i];
	}

	public boolean contains(GeoPoint p) {
		if (p == null || lats.length == 0) {
			return false;
		}
		double lat = p.getLatitude(), lon = p.getLongitude();
		if (lats.length < 3) {
			double a = Math.min(lats[0], lats[lats.length - 1]), b = Math.max(lats[0], lats[lats.length - 1]);
			double c = Math.min(lons[0], lons[lons.length - 1]), d = Math.max(lons[0], lons[lons.length - 1]);
			return lat >= a && lat <= b && lon >= c && lon <= d;
		}
		boolean in = false;
		for (int i = 0, j = lats.length - 1; i < lats.length; j = i++) {
			if ((lats[i] > lat) != (lats[j] > lat)
					&& lon < (lons[j] - lons[i]) * (lat - lats[i]) / (lats[j] - lats[i]) + lons[i]) {
				in = !in;
			}
		}
		return in;
	}

	@Override
	public String toString() {
		return name;
	}
}
