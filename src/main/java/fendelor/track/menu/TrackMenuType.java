package fendelor.track.menu;

/**
 * Kinds of track menus.
 */
public enum TrackMenuType {
	/** Actions on the current track (or, without one, recording, loading and searching tracks). */
	CurrentTrackMenu
}
