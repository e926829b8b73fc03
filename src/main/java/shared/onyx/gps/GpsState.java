package shared.onyx.gps;

/**
 * Whether the GPS is switched on, and switching it on.
 */
public interface GpsState {
	boolean isActive();

	void activate();
}
