/*
 * Holds one contact's values: plain string fields as lists keyed by field number, and the NAME
 * field as one separate string array. Adding skips empty values, and reading an absent value
 * throws IndexOutOfBoundsException.
 */
package javax.microedition.b;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * JSR-75 PIM Contact with the fields the app reads: 105 formatted name, 106 name (string array
 * family, given, other, prefix, suffix), 107 nickname, 115 telephone, 118 URL.
 */
public class Contact {
	public static final int FORMATTED_NAME = 105;
	public static final int NAME = 106;
	public static final int NICKNAME = 107;
	public static final int TEL = 115;
	public static final int URL = 118;

	/**
	 * Each field keeps its values in the order they were added, so index 0 is the first value
	 * added.
	 */
	private final Map<Integer, Vector<String>> strings = new HashMap<Integer, Vector<String>>();
	private String[] name;

	public void addString(int field, String value) {
		// Null and empty values are dropped, so they never count in countValues.
		if (value == null || value.length() == 0)
			return;
		Vector<String> v = strings.get(field);
		if (v == null)
			strings.put(field, v = new Vector<String>());
		v.addElement(value);
	}

	public void setName(String[] parts) {
		name = parts;
	}

	/** countValues */
	public int countValues(int field) {
		// NAME has at most one value: the array set by setName.
		if (field == NAME)
			return name == null ? 0 : 1;
		Vector<String> v = strings.get(field);
		return v == null ? 0 : v.size();
	}

	/** getString */
	public String getString(int field, int index) {
		Vector<String> v = strings.get(field);
		if (v == null || index >= v.size())
			throw new IndexOutOfBoundsException("field " + field + " index " + index);
		return v.elementAt(index);
	}

	/** getStringArray */
	public String[] getStringArray(int field, int index) {
		// Only index 0 of NAME exists, and the array handed to setName is returned as it is.
		if (field != NAME || name == null || index != 0)
			throw new IndexOutOfBoundsException("field " + field + " index " + index);
		return name;
	}
}
