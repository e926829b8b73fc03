/*
 * Declares what the app does with tracks: opening one on the map, recording, route tracking,
 * destinations and sending positions. TrackRecorder drives recording only through startRecording,
 * pauseRecording, stopRecording and the two recording getters.
 */
package fendelor.apps.common;

import shared.onyx.geo.GeoPoint;
import shared.onyx.track.Track;

/** Tracks on the map, recording, route tracking and destinations (NavBrowser). */
public interface NavigationController {

	void openTrack(Track track, boolean startImmediately, StartMode startMode) throws Exception;

	void openTrackOnMap(Track track, boolean startNavigation, StartMode startMode);

	Track getOpenedTrack();

	void closeTrack();

	void openTrackGui();

	void openTrackDetails();

	void reopenTrackGui();

	Track getPendingTrack();

	Track getRecordingTrack();

	/** 1 not recording, 2 recording, 3 paused. */
	int getRecordingState();

	/**
	 * TrackRecorder passes true when it starts a new recording and false when it resumes the
	 * current recording track.
	 */
	void startRecording(Track track, boolean waitPendingRecording);

	void pauseRecording();

	void stopRecording(boolean showSavedMessage);

	void startRouteTracking();

	void setDestination(GeoPoint destinationPoint, StartMode startMode, String destinationName);

	boolean isCurrentLocationDestination();

	void useCurrentLocationAsDestination();

	void openNmsScreen();

	void sendPosition(fendelor.nms.NmsContact contact, boolean warnIfMissingDestination);
}
