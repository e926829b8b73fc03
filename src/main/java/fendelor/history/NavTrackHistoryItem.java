package fendelor.history;

/** A navigation track that was opened, by its id. */
public class NavTrackHistoryItem extends HistoryItem {
	public NavTrackHistoryItem(Object id) {
		super("N", String.valueOf(id));
	}
}
