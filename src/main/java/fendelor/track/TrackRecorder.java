package fendelor.track;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.PositionListener;
import shared.onyx.track.Track;

/**
 * Adds each new position to the recording track while it is registered with the GPS.
 */
public class TrackRecorder implements PositionListener {
	private final Track track;

	public TrackRecorder(Track track) {
		this.track = track;
	}

	public void onPositionChanged(AltitudeSample position) {
		if (position != null && position.isValid())
			track.addPosition(position);
	}
}
