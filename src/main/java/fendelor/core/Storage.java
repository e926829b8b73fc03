package fendelor.core;

import java.io.File;

import fendelor.apps.navBrowser.AppDirectories;

/**
 * Holds the app's folder layout once it is set up, and answers whether a path can be used.
 */
public class Storage {

	private static AppDirectories directories;

	public static AppDirectories getDirectories() {
		return directories;
	}

	public static void setDirectories(AppDirectories dirs) {
		directories = dirs;
	}

	/** True for a folder that exists (or can be made) and can be written. */
	public static boolean isAvailable(String path) {
		if (path == null || path.trim().length() == 0)
			return false;
		File dir = new File(path);
		return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static void release() {
		directories = null;
	}
}
