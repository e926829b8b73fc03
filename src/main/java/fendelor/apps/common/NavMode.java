package fendelor.apps.common;

/** How navigation to a point or along a track is started. */
public enum NavMode {
	DEFAULT
}
