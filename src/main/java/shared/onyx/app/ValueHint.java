package shared.onyx.app;

/** What a setting may hold; the base form holds a hint text and accepts any value. */
public class ValueHint {

	public final String text;

	public ValueHint(String text) {
		this.text = text;
	}

	public boolean isValid(String value) {
		return true;
	}
}
