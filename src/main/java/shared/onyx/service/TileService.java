package shared.onyx.service;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.tiles.TileSource;

/**
 * A tile service: which tile covers a position, and where that tile lies on storage.
 */
public interface TileService extends TileSource {
	int[] toTile(AltitudeSample position);

	String tileFile(int x, int y);
}
