package shared.onyx.app;

/** A task failure: a user message and the object (for example the path) it concerns. */
public class TaskException extends Exception {

	public TaskException(String message, String subject) {
		super(subject != null ? message + " (" + subject + ")" : message);
	}
}
