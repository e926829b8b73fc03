package fendelor.toursearch;

import shared.onyx.track.Track;

/**
 * A tour loaded from the tour search, ready to show.
 */
public class LoadedTour {
	public final Track track;

	public LoadedTour(Track track) {
		this.track = track;
	}
}
