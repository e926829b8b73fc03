package shared.onyx.track;

import shared.onyx.data.TrackFile;

/**
 * What the track dialogs know of a track: name, number of points, start, its file (null for a
 * track not chosen yet) and whether it is the app's active track.
 */
public class TrackInfo {
	public final String name;
	public final int size;
	public final StartPoint start;
	private TrackFile source;
	private boolean active;

	public TrackInfo(String name, int size, StartPoint start) {
		this.name = name;
		this.size = size;
		this.start = start;
	}

	public TrackInfo(TrackFile source, int size, StartPoint start, boolean active) {
		this(source.getName(), size, start);
		this.source = source;
		this.active = active;
	}

	public TrackFile getSource() {
		return source;
	}

	public boolean isActive() {
		return active;
	}
}
