package shared.onyx.tiles;

import java.util.LinkedHashMap;

import shared.onyx.data.MapDataStore;

/**
 * Fetches missing map tiles in the background, one at a time through the map data store, and
 * reports the progress of the queue to one listener. A tile that failed is not asked for again
 * until release().
 */
public class TileLoader implements Runnable {
	public static TileLoader instance;

	private final LinkedHashMap<String, Object[]> queue = new LinkedHashMap<String, Object[]>();
	private final java.util.HashSet<String> failed = new java.util.HashSet<String>();
	private TileProgressListener listener;
	private Thread worker;
	private int done, total;

	public static synchronized TileLoader getInstance() {
		if (instance == null) {
			instance = new TileLoader();
		}
		return instance;
	}

	public synchronized void setProgressListener(TileProgressListener l) {
		listener = l;
	}

	/** Queues tile x, y of the source unless it is queued already or failed before. */
	public synchronized void request(TileSource source, int x, int y) {
		String file = source.tileFile(x, y);
		if (queue.containsKey(file) || failed.contains(file)) {
			return;
		}
		queue.put(file, new Object[] { source, source.tileUrl(x, y) });
		total++;
		if (worker == null) {
			worker = new Thread(this, "TileLoader");
			worker.setDaemon(true);
			worker.start();
		}
	}

	@Override
	public void run() {
		report(0, null);
		while (true) {
			String file;
			Object[] job;
			synchronized (this) {
				if (queue.isEmpty()) {
					worker = null;
					done = total = 0;
					break;
				}
				file = queue.keySet().iterator().next();
				job = queue.get(file);
			}
			byte[] data = null;
			try {
				data = MapDataStore.getInstance().loadResource(file, (String) job[1], -1, null);
			} catch (Exception e) {
			}
			synchronized (this) {
				queue.remove(file);
				if (data == null && !new java.io.File(file).exists()) {
					failed.add(file);
				}
				done++;
			}
			if (data != null) {
				// show the new tile
				onyx.model.ModelRegistry.getInstance().refresh();
			}
			report(Math.max(1, Math.min(99, done * 100 / Math.max(1, total))), (TileSource) job[0]);
		}
		report(100, null);
	}

	private void report(int value, TileSource source) {
		TileProgressListener l = listener;
		if (l != null) {
			l.onProgress(value, source);
		}
	}
}
