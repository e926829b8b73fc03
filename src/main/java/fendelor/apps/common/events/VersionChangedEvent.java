package fendelor.apps.common.events;

import fendelor.core.Version;

/** The app was started in a newer version than the last time. */
public class VersionChangedEvent {

	public final Version oldVersion;
	public final Version newVersion;

	public VersionChangedEvent(Version oldVersion, Version newVersion) {
		this.oldVersion = oldVersion;
		this.newVersion = newVersion;
	}
}
