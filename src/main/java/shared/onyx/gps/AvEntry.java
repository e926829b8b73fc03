package shared.onyx.gps;

/**
 * Additional text about a fix (satellites, source) shown with the position info.
 */
public class AvEntry {

	private final String text;

	public AvEntry(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
