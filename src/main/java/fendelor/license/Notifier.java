package fendelor.license;

import shared.onyx.app.Log;

/** Where licence events go: the app log, and the support address for error reports. */
public final class Notifier {
	private static final String RECIPIENT = "support@maps.example";

	private Notifier() {
	}

	public static String getRecipient() {
		return RECIPIENT;
	}

	public static void log(String text) {
		Log.writeLine("Lizenz: " + text);
	}
}
