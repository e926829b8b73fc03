package fendelor.track.menu;

import shared.onyx.track.Track;

/**
 * The track a track menu acts on (null: none).
 */
public class TrackMenuTarget {
	private final Track track;

	public TrackMenuTarget(Track track) {
		this.track = track;
	}
}
