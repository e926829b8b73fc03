package shared.onyx.files;

/** A storage root (for example "sdcard/"); its text is the root's name. */
public class FileRoot {

	private final String name;

	public FileRoot(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
