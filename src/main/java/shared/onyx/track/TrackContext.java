package shared.onyx.track;

/**
 * Makes the TrackRegistry a track is created or loaded with.
 */
public class TrackContext {

	private static TrackContext instance;

	public static synchronized TrackContext getInstance() {
		if (instance == null) {
			instance = new TrackContext();
		}
		return instance;
	}

	public TrackRegistry create(boolean recording, boolean readOnly) {
		return new TrackRegistry(recording, readOnly);
	}

	public TrackRegistry createDefault() {
		return new TrackRegistry(false, false);
	}
}
