package fendelor.apps.navBrowser;

import java.io.File;

import fendelor.core.Storage;
import shared.onyx.app.Log;
import shared.onyx.data.FileUtils;

/**
 * When the user chose another data folder, moves what the old one holds into the new one
 * (files the new folder already has stay there).
 */
public class DataMigration {

	public static void run() {
		AppDirectories dirs = Storage.getDirectories();
		if (dirs == null || dirs.movedFrom == null)
			return;
		move(new File(dirs.movedFrom), new File(dirs.getRootPath()));
		dirs.movedFrom = null;
	}

	private static void move(File from, File to) {
		File[] files = from.listFiles();
		if (files == null)
			return;
		to.mkdirs();
		for (int i = 0; i < files.length; i++) {
			File target = new File(to, files[i].getName());
			if (files[i].isDirectory()) {
				move(files[i], target);
			} else if (!target.exists() && !files[i].renameTo(target)) {
				try {
					FileUtils.copy(files[i].getPath(), target.getPath());
					files[i].delete();
				} catch (Exception e) {
					Log.error("move " + files[i], e);
				}
			}
		}
		from.delete();
	}
}
