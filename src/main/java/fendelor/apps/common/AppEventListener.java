/*
 * Lets a listener implement onEvent instead; the default onApplicationEvent forwards every event
 * with its data unchanged.
 */
package fendelor.apps.common;

/** An ApplicationListener with the map screen's names for the events. */
public interface AppEventListener extends ApplicationListener {

	/**
	 * These are the same objects as the AppEvents track events, and ApplicationEvent compares by
	 * identity only.
	 */
	ApplicationEvent TRACK_SHOWN = AppEvents.TRACK_OPENED;
	ApplicationEvent TRACK_HIDDEN = AppEvents.TRACK_CLOSED;
	ApplicationEvent WAYPOINT_SHOWN = new ApplicationEvent("waypoint shown");
	ApplicationEvent WAYPOINT_HIDDEN = new ApplicationEvent("waypoint hidden");

	void onEvent(ApplicationEvent type, Object data);

	default void onApplicationEvent(ApplicationEvent event, Object data) {
		onEvent(event, data);
	}
}
