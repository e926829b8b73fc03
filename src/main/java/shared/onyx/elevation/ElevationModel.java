package shared.onyx.elevation;

import shared.onyx.geo.AltitudeSample;

/**
 * Terrain elevations (the default service reads SRTM data).
 */
public interface ElevationModel {

	/** {elevation in m, grid spacing in m} at the position, or null without data. */
	int[] lookup(AltitudeSample position);

	/** The elevation at the position, or its own altitude without data. */
	float getAltitude(AltitudeSample position, boolean interpolate);

	default float getElevation(AltitudeSample position) {
		return getAltitude(position, true);
	}
}
