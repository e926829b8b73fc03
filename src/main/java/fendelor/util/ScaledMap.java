package fendelor.util;

import shared.onyx.geo.GeoPoint;

/**
 * Something drawn to a scale: how many metres one pixel covers at a position (0 when unknown).
 */
public interface ScaledMap {
	double getResolution(GeoPoint at);
}
