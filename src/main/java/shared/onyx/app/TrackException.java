package shared.onyx.app;

/** A track that cannot be handled: the message and the value that is wrong. */
public class TrackException extends Exception {
	public TrackException(String message, String value) {
		super(message + " (" + value + ")");
	}
}
