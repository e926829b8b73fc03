package shared.onyx.sound;

/** A sound by its file path; the empty path stands for the device's own tone. */
public class SoundFile {
	private final String path;

	public SoundFile(String path) {
		this.path = path == null ? "" : path;
	}

	public String getPath() {
		return path;
	}
}
