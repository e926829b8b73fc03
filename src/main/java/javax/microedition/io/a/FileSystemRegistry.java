package javax.microedition.io.a;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import android.content.Context;
import android.os.Environment;

import javax.microedition.midlet.MIDlet;

import shared.onyx.files.FileRoot;

/**
 * The file-system roots (JSR-75 FileSystemRegistry.listRoots): the shared external storage and
 * every removable volume, each as a path without the leading slash and with a closing one.
 */
public class FileSystemRegistry {
	public static Enumeration<FileRoot> listRoots() {
		Vector<FileRoot> roots = new Vector<FileRoot>();
		add(roots, Environment.getExternalStorageDirectory());
		Context ctx = MIDlet.getActivityContext();
		if (ctx != null) {
			for (File dir : ctx.getExternalFilesDirs(null)) {
				if (dir == null)
					continue;
				// <volume>/Android/data/<package>/files: the volume is four levels up
				File volume = dir;
				for (int i = 0; i < 4 && volume != null; i++)
					volume = volume.getParentFile();
				add(roots, volume);
			}
		}
		return roots.elements();
	}

	private static void add(Vector<FileRoot> roots, File dir) {
		if (dir == null || !dir.isDirectory())
			return;
		String path = dir.getAbsolutePath();
		String name = (path.startsWith("/") ? path.substring(1) : path) + "/";
		for (FileRoot r : roots)
			if (r.toString().equals(name))
				return;
		roots.addElement(new FileRoot(name));
	}
}
