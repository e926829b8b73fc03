package fendelor.apps.common;

/** How a track is opened: DEFAULT centres the map on its start, BACKGROUND leaves the map as it is. */
public enum StartMode {
	DEFAULT, BACKGROUND;

	public boolean centersOnStart() {
		return this == DEFAULT;
	}
}
