package fendelor.apps.common;

/** Why the map is focused on a point (what is shown there). */
public enum FocusMode {
	NMS_LOCATION, SEARCH_RESULT, TRACK_START
}
