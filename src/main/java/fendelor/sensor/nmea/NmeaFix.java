/*
 * Holds one position fix that NmeaParser fills through the setters, and exposes it through the
 * LocationFix getters. isValid needs both the valid flag and a coordinate. getQuality grades the
 * fix from the accuracy estimate and the satellite count. copy() clones the fix but keeps the same
 * FixDetails object, so details changed through one copy show in the other.
 */
package fendelor.sensor.nmea;

import shared.onyx.geo.FixDetails;
import shared.onyx.geo.LocationFix;
import shared.onyx.gps.GpsPosition;

/**
 * A fix read from NMEA sentences (GGA, RMC, GSA, GSV).
 */
public class NmeaFix extends LocationFix implements Cloneable {

	/** Metres of position error per unit of HDOP, for the accuracy estimate. */
	public static final float METRES_PER_HDOP = 5.0F;

	private GpsPosition coordinate;
	private long time;
	private float accuracy;
	private float verticalAccuracy;
	/**
	 * Course, speed and satellite count start at -1, meaning not reported, and keep that value
	 * when no sentence set them.
	 */
	private float course = -1.0F;
	private float speed = -1.0F;
	private int satellites = -1;
	private boolean valid;
	private final FixDetails details = new FixDetails();

	public void setCoordinate(GpsPosition coordinate) {
		this.coordinate = coordinate;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public void setVerticalAccuracy(float verticalAccuracy) {
		this.verticalAccuracy = verticalAccuracy;
	}

	public void setCourse(float course) {
		this.course = course;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setSatelliteCount(int satellites) {
		this.satellites = satellites;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public GpsPosition getCoordinate() {
		return coordinate;
	}

	@Override
	public float getAccuracy() {
		return accuracy;
	}

	@Override
	public float getVerticalAccuracy() {
		return verticalAccuracy;
	}

	@Override
	public float getCourse() {
		return course;
	}

	@Override
	public float getSpeed() {
		return speed;
	}

	@Override
	public boolean isValid() {
		return valid && coordinate != null;
	}

	/** 4 for accuracy under 50 m with more than 4 satellites down to 0; -1 without a fix. */
	@Override
	public int getQuality() {
		if (!isValid()) {
			return -1;
		}
		// An accuracy of 0 means no estimate, and then only the satellite count can lift the
		// grade, through the last branch. For example, 60 m with 5 satellites misses the first
		// test and gets 3, while no accuracy with 3 satellites gets 1.
		boolean hasAccuracy = accuracy > 0;
		if (hasAccuracy && accuracy < 50 && satellites > 4) {
			return 4;
		} else if (hasAccuracy && accuracy < 150 && satellites > 3) {
			return 3;
		} else if (hasAccuracy && accuracy < 300 && satellites > 2) {
			return 2;
		} else if (hasAccuracy && accuracy < 1500 || satellites > 2) {
			return 1;
		}
		return 0;
	}

	@Override
	public int getSatelliteCount() {
		return satellites;
	}

	@Override
	public int getLocationMethod() {
		return 0;
	}

	@Override
	public FixDetails getDetails() {
		return details;
	}

	/** A copy of this fix, sharing its details. */
	public NmeaFix copy() {
		try {
			// Object.clone copies the fields shallowly, so the copy refers to the same coordinate
			// and details objects.
			return (NmeaFix) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return "lat=" + (coordinate != null ? coordinate.getLatitude() : 0) + ";lon=" + (coordinate != null ? coordinate.getLongitude() : 0)
				+ ";alt=" + (coordinate != null ? coordinate.getAltitude() : 0) + ";accuracy=" + accuracy + ";course=" + course + ";speed="
				+ speed + ";satellites=" + satellites + ";hdop=" + details.hdop;
	}
}
