package shared.onyx.geo;

/**
 * Something that knows the current position.
 */
public interface LocationSource {
	/** The last known position or null. */
	AltitudeSample getLastPosition();
}
