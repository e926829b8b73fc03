package shared.onyx.util;

/** A failure with a message for the user. */
public class UserException extends Exception {

	private final String userMessage;

	public UserException(String userMessage) {
		super(userMessage);
		this.userMessage = userMessage;
	}

	public String getUserMessage() {
		return userMessage;
	}
}
