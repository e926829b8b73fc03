package fendelor.track.display;

import shared.onyx.app.PositionSource;

/**
 * The source of the current position that the track display shows (set by the app once its map
 * controller exists).
 */
public class PositionDisplay {
	private static PositionSource source;

	public static void setSource(PositionSource positionSource) {
		source = positionSource;
	}
}
