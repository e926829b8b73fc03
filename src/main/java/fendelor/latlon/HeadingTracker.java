package fendelor.latlon;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.LocationFix;

/**
 * The current heading: from the compass while it is active, otherwise from the GPS course, or
 * from the bearing between fixes when the receiver gives no course.
 */
public final class HeadingTracker {

	/** Fixes in a row with state 1; LocationProvider clears it when the fix is lost. */
	public static int sampleCount;
	/** Set by GpsManager when the orientation sensor is registered. */
	public static boolean compassActive;

	private static float heading = -1.0F;
	private static AltitudeSample lastPosition;

	private HeadingTracker() {
	}

	public static boolean isCompassActive() {
		return compassActive;
	}

	public static void setAzimuth(float azimuth) {
		heading = azimuth;
	}

	public static void addFix(LocationFix fix) {
		if (fix == null || fix.getCoordinate() == null) {
			return;
		}
		sampleCount++;
		AltitudeSample position = fix.getCoordinate();
		if (!compassActive) {
			float course = fix.getCourse();
			if (!Float.isNaN(course) && course >= 0 && fix.getSpeed() > 1.0F) {
				heading = course;
			} else if (lastPosition != null && position.distanceTo(lastPosition) > 5.0) {
				heading = (float) lastPosition.bearingTo(position);
			}
		}
		if (lastPosition == null || position.distanceTo(lastPosition) > 5.0) {
			lastPosition = new AltitudeSample(position);
		}
	}
}
