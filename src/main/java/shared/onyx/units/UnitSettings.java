package shared.onyx.units;

/** The app's unit settings, handed to each track it opens (one instance until the app ends). */
public class UnitSettings {

	private static UnitSettings instance;

	public static synchronized UnitSettings getInstance() {
		if (instance == null) {
			instance = new UnitSettings();
		}
		return instance;
	}

	public static synchronized void release() {
		instance = null;
	}
}
