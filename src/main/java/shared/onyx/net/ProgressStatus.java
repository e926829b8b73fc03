package shared.onyx.net;

/** What a transfer reports: its name, a short message and whether it is done. */
public class ProgressStatus {
	public final boolean done;
	private final String name;
	private final String message;

	public ProgressStatus(String name, String message, boolean done) {
		this.name = name;
		this.message = message;
		this.done = done;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}
}
