package fendelor.maintenance;

import java.io.File;

import shared.onyx.app.Log;

import fendelor.apps.common.AppContext;

/**
 * Start-up clean-up: removes the unfinished files (".tmp", ".part") that downloads and saves
 * leave in the app's and the maps' folders when they are cut off.
 */
public class Cleanup {
	private static final String[] FOLDERS = {"app", "maps"};

	public static void run() {
		for (String name : FOLDERS) {
			try {
				String dir = AppContext.getInstance().getDirectory(name);
				if (dir != null) {
					clean(new File(dir.startsWith("file://") ? dir.substring(7) : dir), 2);
				}
			} catch (Exception e) {
				Log.logErrorDetail("Cleanup " + name, e);
			}
		}
	}

	private static void clean(File dir, int depth) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				if (depth > 0) {
					clean(f, depth - 1);
				}
			} else if ((f.getName().endsWith(".tmp") || f.getName().endsWith(".part")) && f.delete()) {
				Log.log("Cleanup: " + f);
			}
		}
	}
}
