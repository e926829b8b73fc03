package fendelor.apps.common;

/** Whether the GPS is switched on, as the map screen shows it. */
public interface GpsStatus {
	void setActive(boolean active);

	boolean isActive();
}
