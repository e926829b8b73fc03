package javax.microedition.b;

import java.util.Enumeration;
import java.util.Vector;

/** JSR-75 PIM ContactList: the contacts read from the device and the fields they may carry. */
public class ContactList {
	private static final int[] SUPPORTED = { Contact.FORMATTED_NAME, Contact.NAME, Contact.NICKNAME, Contact.TEL, Contact.URL };
	private final Vector<Contact> items;

	public ContactList(Vector<Contact> items) {
		this.items = items;
	}

	/** items() */
	public Enumeration items() {
		return items.elements();
	}

	/** isSupportedField */
	public boolean isSupportedField(int field) {
		for (int f : SUPPORTED)
			if (f == field)
				return true;
		return false;
	}
}
