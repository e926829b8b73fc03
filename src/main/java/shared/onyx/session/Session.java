package shared.onyx.session;

/** A kind of sensor connection (e.g. Bluetooth heart rate): find sensors, then read one. */
public interface Session {
	String getName();

	/** Reports the sensors it can find through listener.onInfo. */
	void query(SessionListener listener, int flags);

	/** Connects to the sensor and reports values; gives up when nothing arrives within timeoutMs. */
	void start(SessionListener listener, SessionInfo info, long timeoutMs) throws Exception;

	void close();
}
