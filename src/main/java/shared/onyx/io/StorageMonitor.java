package shared.onyx.io;

import java.io.File;

import shared.onyx.app.Log;
import shared.onyx.data.FileUtils;

import fendelor.apps.common.AppContext;

/** Watches the app's data folder: whether it can be written and how much space is left. */
public class StorageMonitor {

	/** Below this many free bytes a warning is logged. */
	private static final long LOW_SPACE = 50L * 1024 * 1024;

	private static StorageMonitor instance;

	private boolean writable;
	private long freeBytes;

	public static synchronized StorageMonitor getInstance() {
		if (instance == null)
			instance = new StorageMonitor();
		return instance;
	}

	public static synchronized void release() {
		instance = null;
	}

	/** Looks at the data folder again. */
	public synchronized void refresh() {
		AppContext ctx = AppContext.getInstance();
		String dir = ctx != null ? ctx.getDirectory("app") : null;
		File f = dir != null ? FileUtils.toFile(dir) : null;
		writable = f != null && f.isDirectory() && f.canWrite();
		freeBytes = f != null ? f.getUsableSpace() : 0;
		if (!writable)
			Log.logError("Datenverzeichnis nicht beschreibbar: " + dir);
		else if (freeBytes < LOW_SPACE)
			Log.logError("Wenig Speicherplatz: " + freeBytes / 1024 + " KB frei in " + dir);
	}
}
