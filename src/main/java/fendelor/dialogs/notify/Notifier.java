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
}
