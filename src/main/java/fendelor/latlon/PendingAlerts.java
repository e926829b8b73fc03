package fendelor.latlon;

import javax.microedition.a.List;

/**
 * An alert screen that waits to be shown by the user (the main menu offers it and keeps login
 * closed meanwhile).
 */
public final class PendingAlerts {

	private static List pending;

	private PendingAlerts() {
	}

	public static synchronized List getPendingAlert() {
		return pending;
	}
}
