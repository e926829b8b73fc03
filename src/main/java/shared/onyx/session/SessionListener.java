package shared.onyx.session;

/** Events of a sensor session. Modes: 1 waiting, 2 connecting, 3 active, 4 disconnected. */
public interface SessionListener {
	void onStateChanged(int mode, String message);

	/** A measured value (heart rate in beats per minute) at a time in ms. */
	void onValue(long time, int value);

	/** A sensor the session found while it was queried; ok is false when the search failed. */
	void onInfo(SessionInfo info, boolean ok);
}
