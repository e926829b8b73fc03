package fendelor.core;

/**
 * A place the app's data folder can live in: a storage volume or a folder on it.
 */
public class StorageLocation {

	public final String name;
	private final String path;

	public StorageLocation(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public String toString() {
		return name + " (" + path + ")";
	}
}
