package shared.onyx.app;

import shared.onyx.geo.AltitudeSample;

/**
 * Gives the current position (the last GPS position, or null without a fix).
 */
public interface PositionSource {
	AltitudeSample getPosition();
}
