package shared.onyx.index;

/**
 * An entry of the map index: the map it belongs to and when its data was made (ms, 0: unknown).
 */
public class MapIndexEntry {
	private final String key;
	private final String mapKey;
	private final long timestamp;

	public MapIndexEntry(String key, String mapKey, long timestamp) {
		this.key = key;
		this.mapKey = mapKey;
		this.timestamp = timestamp;
	}

	public String getMapKey() {
		return mapKey;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
