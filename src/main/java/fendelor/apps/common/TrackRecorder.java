package fendelor.apps.common;

import shared.onyx.track.Track;

/**
 * Recording control for the screens. The app (the navigation controller) owns the GPS listener
 * and the pending track that a new recording takes over. States: 1 stopped, 2 recording, 3
 * paused.
 */
public class TrackRecorder {
	private final NavigationController host;

	public TrackRecorder(NavigationController host) {
		this.host = host;
	}

	public int getState() {
		return host.getRecordingState();
	}

	public Track getTrack() {
		return host.getRecordingTrack();
	}

	/** Starts (or continues) recording into track, taking over the positions of the pending track. */
	public void start(Track track, boolean useSensors) {
		track.setUseSensors(useSensors);
		host.startRecording(track, true);
	}

	public void pause() {
		host.pauseRecording();
	}

	public void resume() {
		host.startRecording(host.getRecordingTrack(), false);
	}

	/** Ends the recording; save keeps the finished track on the map with a message. */
	public void stop(boolean save) {
		host.stopRecording(save);
	}
}
