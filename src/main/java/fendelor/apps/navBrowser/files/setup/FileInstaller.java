package fendelor.apps.navBrowser.files.setup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.midlet.MIDlet;

import android.content.res.AssetManager;

import fendelor.apps.common.AppContext;
import shared.onyx.app.Log;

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
				if (!target.exists())
					write(assets.open(from), target);
				return;
			}
			for (int i = 0; i < names.length; i++)
				copy(assets, from + "/" + names[i], to.endsWith("/") ? to + names[i] : to + "/" + names[i]);
		} catch (Exception e) {
			Log.error("install " + from, e);
		}
	}

	private static void write(InputStream in, File target) throws java.io.IOException {
		target.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		} finally {
			out.close();
			in.close();
		}
	}
}
