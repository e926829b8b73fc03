package fendelor.track;

import shared.onyx.track.Track;
import shared.onyx.track.TrackContext;

/**
 * Creates the app's own tracks.
 */
public class TrackFactory {
	/**
	 * A recording track without a file: it buffers the positions between recordings (the pending
	 * track that the next recording takes over).
	 */
	public static Track createRecordingTrack() {
		return new Track(TrackContext.getInstance().create(true, false), null);
	}
}
