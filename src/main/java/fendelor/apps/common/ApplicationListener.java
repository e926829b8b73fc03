package fendelor.apps.common;

/** Told of the app's events (see AppEvents). */
public interface ApplicationListener {

	ApplicationEvent RECORDING_STARTED = AppEvents.RECORDING_STARTED;
	ApplicationEvent RECORDING_PAUSED = AppEvents.RECORDING_PAUSED;
	ApplicationEvent RECORDING_STOPPED = AppEvents.RECORDING_STOPPED;

	void onApplicationEvent(ApplicationEvent event, Object data);
}
