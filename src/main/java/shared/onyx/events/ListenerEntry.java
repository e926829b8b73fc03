package shared.onyx.events;

/** A listener for the events of one id. */
public class ListenerEntry {

	public final String id;
	public final ObjectListener listener;

	public ListenerEntry(String id, ObjectListener listener) {
		this.id = id;
		this.listener = listener;
	}
}
