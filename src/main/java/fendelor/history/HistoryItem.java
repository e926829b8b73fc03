package fendelor.history;

/**
 * An entry of a history list, kept as one line of text: its kind, then its fields.
 */
public abstract class HistoryItem {
	private final String line;

	protected HistoryItem(String kind, String text) {
		line = kind + "|" + text.replace('\n', ' ');
	}

	@Override
	public String toString() {
		return line;
	}
}
