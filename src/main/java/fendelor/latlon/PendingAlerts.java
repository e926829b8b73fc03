package fendelor.latlon;

import javax.microedition.a.aq;

/**
 * An alert screen that waits to be shown by the user (the main menu offers it and keeps login
 * closed meanwhile).
 */
public final class PendingAlerts {

	private static aq pending;

	private PendingAlerts() {
	}

	public static synchronized aq getPendingAlert() {
		return pending;
	}
}
