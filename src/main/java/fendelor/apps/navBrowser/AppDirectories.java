package fendelor.apps.navBrowser;

import java.io.File;

import javax.microedition.midlet.MIDlet;

import fendelor.core.Storage;
import fendelor.core.StorageLocation;
import fendelor.rating.Settings;

/**
 * The layout of the app's folders: the data folder ("app" setting, always ending in "navbr/")
 * with its sub-folders, and the app's internal folder. It registers itself with Storage.
 */
public class AppDirectories {

	/** The sub-folders prepare() creates in the data folder. */
	private static final String[] FOLDERS = { "maps", "tracks", "nms", "overlays", "sounds", "media", "tours", "db", "net" };

	private String root;
	/** The data folder of the last start when the user chose another one since; else null. */
	String movedFrom;

	/** The "app" setting; unset, the app's folder on its external storage, else in internal memory. */
	public AppDirectories() {
		root = normalize(Settings.getInstance().getString("app"));
		if (root.length() == 0) {
			java.io.File dir = MIDlet.getActivityContext().getExternalFilesDir(null);
			root = normalize((dir != null ? dir : MIDlet.getActivityContext().getFilesDir()).getAbsolutePath());
		}
		Storage.setDirectories(this);
	}

	/** The data folder with a trailing "/", or "" while none is chosen. */
	public String getRootPath() {
		return root;
	}

	/** "app" is the data folder itself; any other node a folder in it. */
	public String getDataPath(String node) {
		if (node == null || node.length() == 0 || "app".equals(node))
			return root;
		return root + node + "/";
	}

	public String getInternalPath(String path) {
		String base = MIDlet.getActivityContext().getFilesDir().getAbsolutePath() + "/";
		return path == null || path.length() == 0 ? base : base + path + "/";
	}

	/**
	 * Takes the chosen location (if any) as data folder, or rereads the setting when asked to
	 * check again, and creates the folders. False when the data folder can't be written.
	 */
	public boolean prepare(boolean checkSdCard, StorageLocation privatePart) {
		if (privatePart != null) {
			root = normalize(privatePart.getPath());
			Settings.getInstance().setString("app", root);
		} else if (checkSdCard && Settings.getInstance().getString("app") != null) {
			root = normalize(Settings.getInstance().getString("app"));
		}
		if (!Storage.isAvailable(root))
			return false;
		for (int i = 0; i < FOLDERS.length; i++) {
			File folder = new File(root + FOLDERS[i]);
			if (!folder.isDirectory() && !folder.mkdirs())
				return false;
		}
		String last = Settings.getInstance().getString("app.prepared");
		movedFrom = last != null && last.length() > 0 && !last.equals(root) && new File(last).isDirectory() ? last : null;
		Settings.getInstance().setString("app.prepared", root);
		return new File(root).canWrite();
	}

	private static String normalize(String path) {
		if (path == null || path.trim().length() == 0)
			return "";
		path = path.trim();
		if (!path.endsWith("/"))
			path += "/";
		return path.endsWith("navbr/") ? path : path + "navbr/";
	}
}
