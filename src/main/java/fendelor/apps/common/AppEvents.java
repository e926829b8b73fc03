/*
 * Holds the event kinds the app fires as single shared instances. ApplicationEvent has no equals,
 * so a listener has to test against these very objects, and the name only serves toString.
 */
package fendelor.apps.common;

/** The events the app fires through AppContext.fireEvent (the data is the map or track). */
public final class AppEvents {

	public static final ApplicationEvent MAP_OPENED = new ApplicationEvent("map opened");
	public static final ApplicationEvent TRACK_OPENED = new ApplicationEvent("track opened");
	public static final ApplicationEvent TRACK_CLOSED = new ApplicationEvent("track closed");
	public static final ApplicationEvent RECORDING_STARTED = new ApplicationEvent("recording started");
	public static final ApplicationEvent RECORDING_PAUSED = new ApplicationEvent("recording paused");
	public static final ApplicationEvent RECORDING_STOPPED = new ApplicationEvent("recording stopped");
	public static final ApplicationEvent ROUTE_FINISHED = new ApplicationEvent("route finished");

	/**
	 * Private, so the class is only a holder of constants.
	 */
	private AppEvents() {
	}
}
