/*
 * A name with the position it was found for; toString returns the name, so lists show it.
 */
package shared.onyx.platform;

/** A named place a geocoder found. */
public class Place {
	private final String name;
	private final double latitude;
	private final double longitude;

	public Place(String name, double latitude, double longitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
