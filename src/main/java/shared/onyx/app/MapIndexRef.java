package shared.onyx.app;

/**
 * Reference of a map to its entry in the map index.
 */
public class MapIndexRef {
	public final String key;

	public MapIndexRef(String key) {
		this.key = key;
	}
}
