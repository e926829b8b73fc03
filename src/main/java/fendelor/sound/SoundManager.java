package fendelor.sound;

/** Entry point to the app's sounds for the settings menu. */
public class SoundManager {
	public static final SoundManager instance = new SoundManager();

	public SoundSettings getSettings() {
		return SoundSettings.current;
	}
}
