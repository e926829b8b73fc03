/*
 * Holds one latitude, longitude and altitude triple. The constructor routes latitude and longitude
 * through their setters so both are range-checked on creation, while altitude is stored as given.
 */
package javax.microedition.location;

public class Coordinates {
	private float latitude;
	private float longitude;
	private float altitude;
	private static float[] scratch = new float[1];

	public Coordinates(float latitude, float longitude, float altitude) {
		this.setLatitude(latitude);
		this.setLongitude(longitude);
		this.altitude = altitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public float getAltitude() {
		return altitude;
	}

	public void setLatitude(float latitude) {
		RangeValidator.checkRange(latitude, -90.0F, 90F, "Latitude out of range [-90.0, 90]: ");
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		RangeValidator.checkRange(longitude, -180F, 180F, "Longitude out of range [-180.0, 180): ");
		// 180 is refused here whatever checkRange does at its upper bound, so the accepted
		// longitude range is half-open: -180 is valid and 180 is not.
		if (longitude == 180F) {
			throw new IllegalArgumentException("Longtitude out of range [-180.0, 180): " + longitude);
		} else {
			this.longitude = longitude;
			return;
		}
	}
}
