package shared.onyx.tiles;

/**
 * Told how far the tile loader is with its queue: 0 when it starts, 1..99 while it loads, 100 when
 * the queue is empty.
 */
public interface TileProgressListener {
	boolean onProgress(int value, TileSource source);
}
