package fendelor.dialogs.notify;

import java.util.Vector;

import shared.onyx.events.ObjectListener;

/**
 * Listeners for the app's notifications by id: when a notification is opened, fire(id) tells the
 * listeners registered for that id, handing them the id.
 */
public class Notifier {
	private static final Vector<Object[]> entries = new Vector<Object[]>();

	public static synchronized void register(ObjectListener listener, Object id) {
		entries.addElement(new Object[] {listener, id});
	}

	public static void fire(Object id) {
		Object[][] all;
		synchronized (Notifier.class) {
			all = entries.toArray(new Object[entries.size()][]);
		}
		for (Object[] entry : all) {
			if (entry[1].equals(id)) {
				((ObjectListener) entry[0]).onEvent(id);
			}
		}
	}
}
