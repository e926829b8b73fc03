package javax.microedition.b;

import java.util.Enumeration;
import java.util.Vector;

/** JSR-75 PIM ContactList: the contacts read from the device and the fields they may carry. */
public class b_2 {
	private static final int[] SUPPORTED = { a_2.FORMATTED_NAME, a_2.NAME, a_2.NICKNAME, a_2.TEL, a_2.URL };
	private final Vector<a_2> items;

	public b_2(Vector<a_2> items) {
		this.items = items;
	}

	/** items() */
	public Enumeration a() {
		return items.elements();
	}

	/** isSupportedField */
	public boolean a(int field) {
		for (int f : SUPPORTED)
			if (f == field)
				return true;
		return false;
	}
}
