package fendelor.apps.navBrowser.files.setup;

import java.io.File;

import javax.microedition.midlet.MIDlet;

import android.content.res.AssetManager;

import fendelor.apps.common.AppContext;
import shared.onyx.app.Log;
import shared.onyx.data.FileUtils;

/**
 * Copies the files the app ships in its assets folder "install/" into the data folder, keeping
 * the folder structure. Files the user already has stay as they are.
 */
public class FileInstaller {

	public void install(AppContext app) {
		AssetManager assets = MIDlet.getActivityContext().getAssets();
		copy(assets, "install", app.getDataPath("app"));
	}

	private void copy(AssetManager assets, String from, String to) {
		try {
			String[] names = assets.list(from);
			if (names == null || names.length == 0) {
				File target = new File(to);
				if (!target.exists()) {
					target.getParentFile().mkdirs();
					FileUtils.write(assets.open(from), target);
				}
				return;
			}
			for (int i = 0; i < names.length; i++)
				copy(assets, from + "/" + names[i], to.endsWith("/") ? to + names[i] : to + "/" + names[i]);
		} catch (Exception e) {
			Log.error("install " + from, e);
		}
	}
}
