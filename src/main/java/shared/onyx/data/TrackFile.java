package shared.onyx.data;

/**
 * Path of a track file (e.g. an export target or the new name of an edited track).
 */
public class TrackFile {
	private final String path;

	public TrackFile(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/** The file name without folder and extension. */
	public String getName() {
		return FileUtils.getBaseName(path);
	}

	public boolean exists() {
		return FileUtils.fileExists(path);
	}

	@Override
	public String toString() {
		return path;
	}
}
