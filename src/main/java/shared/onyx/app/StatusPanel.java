package shared.onyx.app;

/** The status line of the main screen; a null message clears the line of the type. */
public interface StatusPanel {
	void setMessage(String message, int type);

	void setMessage(String message, int type, boolean timed);
}
