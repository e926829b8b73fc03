package shared.onyx.track;

import shared.onyx.geo.AltitudeSample;

/**
 * The point a track starts from (for a new track: the current position; may be null).
 */
public class StartPoint {
	public final AltitudeSample position;

	public StartPoint(AltitudeSample position) {
		this.position = position;
	}
}
