package shared.onyx.app;

/** A failure of the app with a message for the user (a task that cannot go on). */
public class AppException extends TaskException {
	public AppException(String message) {
		super(message, null);
	}
}
