/*
 * Checks the range rules of Coordinates and the accuracy rules of AccuracyCoordinates. The refused
 * helper asserts that building Coordinates at the given latitude and longitude throws
 * IllegalArgumentException.
 */
package javax.microedition.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CoordinatesTest {

	private static void refused(float lat, float lon) {
		try {
			new Coordinates(lat, lon, 0);
			// fail throws an AssertionError, which the catch below does not take, so a constructor
			// that accepts the values fails the test.
			fail(lat + "," + lon + " accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void latitudeAndLongitudeRanges() {
		Coordinates c = new Coordinates(90f, -180f, 5000f);
		assertEquals(-180f, c.getLongitude(), 0f);
		new Coordinates(-90f, 179.9f, 0);
		refused(90.01f, 0);
		refused(Float.NaN, 0);
		// 180 is refused while -180 passes, so the longitude range is half open: -180 up to below
		// 180.
		refused(0, 180f);
		refused(0, -180.01f);
	}

	@Test
	public void accuracyIsNeverNegative() {
		AccuracyCoordinates c = new AccuracyCoordinates(47f, 13f, 0, -1f, 2f);
		// The constructor turns a negative horizontal accuracy into 0, yet the setter below
		// rejects a negative value.
		assertEquals(0f, c.getHorizontalAccuracy(), 0f);
		assertEquals(2f, c.getVerticalAccuracy(), 0f);
		try {
			c.setVerticalAccuracy(-0.5f);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
