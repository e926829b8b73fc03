package fendelor.apps.common;

/** Values the main view keeps in the settings. */
public enum AppProperty {
	LAST_TRACK("last track");

	public final String key;

	AppProperty(String key) {
		this.key = key;
	}
}
