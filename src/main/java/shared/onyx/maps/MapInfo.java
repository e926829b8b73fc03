package shared.onyx.maps;

/**
 * What the map info dialog shows of a map: name, picture bytes (may be null) and description.
 */
public class MapInfo {
	private final String name;
	private final byte[] imageData;
	private final String description;

	public MapInfo(String name, byte[] imageData, String description) {
		this.name = name;
		this.imageData = imageData;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public String getDescription() {
		return description;
	}
}
