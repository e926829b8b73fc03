package shared.onyx.map;

import shared.onyx.geo.AltitudeSample;

/**
 * Maps a geographic position to pixel coordinates of a map (the map view sets one on the track it
 * shows, so the track points get their screen positions).
 */
public interface Projection {
	/** Writes x into xy[0] and y into xy[1]. */
	void project(AltitudeSample position, int[] xy);
}
