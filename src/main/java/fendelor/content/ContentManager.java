package fendelor.content;

import java.io.File;

import shared.onyx.data.FileUtils;

import fendelor.apps.common.AppContext;

/**
 * The installed content: an id is a path below the app folder ("onlinemaps/x.xml"); content is
 * installed when that file or folder exists.
 */
public class ContentManager {
	private static final ContentManager instance = new ContentManager();

	public static ContentManager getInstance() {
		return instance;
	}

	public File getFile(String id) {
		return new File(FileUtils.toFile(AppContext.getInstance().getDirectory("app")), id);
	}

	public boolean isInstalled(String id) {
		return getFile(id).exists();
	}

	/** Deletes the content, then runs done (also when it was not installed). */
	public void remove(String id, Runnable done) {
		delete(getFile(id));
		if (done != null)
			done.run();
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}
}
