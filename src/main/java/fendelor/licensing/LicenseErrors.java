package fendelor.licensing;

import java.util.Vector;

/** The reasons found why a product cannot be licensed on this device. */
public class LicenseErrors {
	private final Vector<String> messages = new Vector<String>();

	public void add(String message) {
		messages.addElement(message);
	}

	public int count() {
		return messages.size();
	}

	public Vector<String> getMessages() {
		return messages;
	}
}
