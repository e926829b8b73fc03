package shared.onyx.tiles;

/**
 * A set of map tiles: where tile x, y lies on storage and where it is fetched from (null: the
 * map data store derives the URL from the file name).
 */
public interface TileSource {
	String tileFile(int x, int y);

	String tileUrl(int x, int y);
}
