package fendelor.apps.common;

/**
 * Who asks the map to show a route, and how: silently (only when forced) and in which mode.
 */
public interface Requester {
	boolean isSilent();

	boolean isForced();

	int getMode();
}
