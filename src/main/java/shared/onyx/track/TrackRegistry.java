package shared.onyx.track;

import shared.onyx.elevation.ElevationModel;
import shared.onyx.elevation.ElevationService;

/**
 * How a track is used: recorded (positions are appended, filtered and saved as they come) or
 * read-only (opened for viewing and navigation, never written back). TrackContext makes them.
 */
public class TrackRegistry {

	public final boolean recording;
	public final boolean readOnly;
	/** Missing altitudes of loaded points are looked up in the elevation model. */
	public boolean useElevation;

	public TrackRegistry() {
		this(false, false);
	}

	public TrackRegistry(boolean recording, boolean readOnly) {
		this.recording = recording;
		this.readOnly = readOnly;
	}

	public ElevationModel getElevationModel() {
		return useElevation ? ElevationService.getInstance() : null;
	}
}
