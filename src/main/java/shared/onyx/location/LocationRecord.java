package shared.onyx.location;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.GeoPoint;
import shared.onyx.location.categories.LocationCategories;

/**
 * A named location of a location database: name, category and position.
 */
public class LocationRecord {

	/** Where the record is. */
	public static class Place {
		private final GeoPoint point;

		public Place(GeoPoint point) {
			this.point = point;
		}

		public GeoPoint getPoint() {
			return point;
		}
	}

	private final String name;
	private final int categoryId;
	private final Place location;

	public LocationRecord(String name, int categoryId, GeoPoint point) {
		this.name = name;
		this.categoryId = categoryId;
		this.location = new Place(point);
	}

	public String getName() {
		return name;
	}

	public Place getLocation() {
		return location;
	}

	/** "name;latitude;longitude;category", the line of a location file. */
	public String toLine() {
		GeoPoint p = location.getPoint();
		return name.replace(';', ',') + ";" + p.getLatitude() + ";" + p.getLongitude() + ";" + categoryId;
	}

	/** Reads toLine's format (the category may be missing); null for a broken line. */
	public static LocationRecord fromLine(String line) {
		String[] f = line.split(";");
		if (f.length < 3) {
			return null;
		}
		try {
			int category = f.length > 3 ? Integer.parseInt(f[3].trim()) : LocationCategories.DEFAULT_ID;
			return new LocationRecord(f[0].trim(), category, new AltitudeSample(Double.parseDouble(f[1].trim()), Double.parseDouble(f[2].trim())));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
