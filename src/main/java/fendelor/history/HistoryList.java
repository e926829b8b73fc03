package fendelor.history;

import java.util.Vector;

/**
 * A list of history entries, newest first. With max &gt; 0 the oldest entries beyond max are
 * dropped; with unique an entry that is added again moves to the front.
 */
public class HistoryList {
	protected final Vector<String> entries = new Vector<String>();
	private final int max;
	private final boolean unique;

	public HistoryList(int max, boolean unique) {
		this.max = max;
		this.unique = unique;
	}

	public synchronized void add(HistoryItem item) {
		String line = item.toString();
		if (unique) {
			entries.removeElement(line);
		}
		entries.insertElementAt(line, 0);
		while (max > 0 && entries.size() > max) {
			entries.removeElementAt(entries.size() - 1);
		}
		changed();
	}

	protected void changed() {
	}
}
