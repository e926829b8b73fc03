package render.track;

import shared.onyx.app.StringList;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.track.TrackUtil;

/**
 * The tracks drawn on the map: their points get screen positions from the track's projection
 * whenever the map moves (refresh).
 */
public class TrackRenderer {

	private final StringList<Track> tracks = new StringList<Track>();
	private final int[] box = new int[2];
	private boolean started;

	public synchronized void addTrack(Track track) {
		if (track != null && !tracks.contains(track)) {
			tracks.add(track);
			if (started) {
				project(track);
			}
		}
	}

	public synchronized void start() {
		started = true;
		refresh();
	}

	public synchronized void refresh() {
		for (Track t : tracks) {
			project(t);
		}
	}

	private void project(Track track) {
		if (track.projection == null) {
			return;
		}
		track.lock();
		try {
			for (TrackPoint p : track.getPoints()) {
				TrackUtil.applyPointOffsets(p, track.projection, box);
			}
		} finally {
			track.unlock();
		}
	}
}
