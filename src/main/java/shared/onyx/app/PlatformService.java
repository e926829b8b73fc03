package shared.onyx.app;

/** A service the MIDlet holds while it is started; stop() is called when the activity stops. */
public interface PlatformService {
	void stop();
}
