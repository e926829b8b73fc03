package fendelor.core;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;

import shared.onyx.app.PropertyDescriptor;
import shared.onyx.app.PropertyFile;
import shared.onyx.data.FileUtils;

import fendelor.rating.Settings;

/** Saves the settings to a profile file ("key=value" lines) and loads them back. */
public final class ProfileIO {

	private ProfileIO() {
	}

	/**
	 * Writes the stored settings; flags: 1 the registered (visible) ones, 2 the others the app
	 * keeps for itself.
	 */
	public static void save(String path, int flags) {
		Settings settings = Settings.getInstance();
		PropertyFile profile = new PropertyFile();
		for (Enumeration<String> e = settings.keys(); e.hasMoreElements();) {
			String key = e.nextElement();
			PropertyDescriptor p = settings.getProperty(key);
			boolean registered = p != null && p != settings.internalProperty;
			if ((registered && (flags & 1) != 0) || (!registered && (flags & 2) != 0))
				profile.put(key, settings.get(key));
		}
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(FileUtils.toFile(path)), "UTF-8");
			try {
				out.write(profile.toString());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new FileUtils.StorageException(path, e);
		}
	}

	/** Sets every setting of the profile but the map activations (their listeners are told). */
	public static void load(String path) {
		PropertyFile profile = new PropertyFile();
		try {
			FileInputStream in = new FileInputStream(FileUtils.toFile(path));
			try {
				profile.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new FileUtils.StorageException(path, e);
		}
		for (Enumeration<String> e = profile.keys(); e.hasMoreElements();) {
			String key = e.nextElement();
			if (!key.equals("activatedMaps"))
				Settings.getInstance().set(key, profile.getString(key));
		}
	}
}
