package shared.onyx.events;

import java.util.concurrent.CopyOnWriteArrayList;

/** The app's id-keyed events (for example "open the tour search", "data changed"). */
public class Events {

	/** Hands events of an id to the listeners registered for it. */
	public static class Dispatcher {

		/** The id of "the data changed" events. */
		public static final String CHANGED = "changed";

		private final CopyOnWriteArrayList<ListenerEntry> entries = new CopyOnWriteArrayList<ListenerEntry>();

		/** With replace, an earlier listener of the same id is dropped. */
		public void addListener(ListenerEntry entry, boolean replace) {
			if (replace) {
				for (ListenerEntry e : entries)
					if (e.id.equals(entry.id))
						entries.remove(e);
			}
			entries.add(entry);
		}

		public void fire(String id, Object data) {
			for (ListenerEntry e : entries)
				if (e.id.equals(id))
					e.listener.onEvent(data);
		}

		/** Tells the listeners of CHANGED that new data is there. */
		public void fireChanged() {
			fire(CHANGED, null);
		}
	}

	private final Dispatcher dispatcher = new Dispatcher();

	public Dispatcher getDispatcher() {
		return dispatcher;
	}
}
