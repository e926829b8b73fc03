package fendelor.history;

/** A track file that was opened. */
public class TrackHistoryItem extends HistoryItem {
	public TrackHistoryItem(String fileName) {
		super("T", fileName);
	}
}
