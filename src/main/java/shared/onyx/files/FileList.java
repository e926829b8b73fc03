package shared.onyx.files;

import java.io.File;
import java.util.Arrays;

import shared.onyx.app.StringList;
import shared.onyx.data.FileUtils;
import shared.onyx.util.SortOrder;

/**
 * The entries of folders (files and subfolders, not recursive). Flag 1 leaves out hidden entries
 * (names starting with '.'). Paths keep the folder's form (file URL or plain path); folder paths
 * end with '/'.
 */
public class FileList {

	/** A file or folder of the list. */
	public static class Entry {
		public final boolean isDirectory;
		public final long size;
		public final long lastModified;
		private final String name;
		private final String path;

		Entry(String dir, File f) {
			isDirectory = f.isDirectory();
			size = f.length();
			lastModified = f.lastModified();
			name = f.getName();
			path = (dir.endsWith("/") ? dir : dir + "/") + name + (isDirectory ? "/" : "");
		}

		public String getName() {
			return name;
		}

		public String getPath() {
			return path;
		}

		public boolean isDirectory() {
			return isDirectory;
		}

		public boolean isFile() {
			return !isDirectory;
		}

		public String toString() {
			return name;
		}
	}

	private final StringList<Entry> entries = new StringList<Entry>();

	public FileList(int flags, String[] dirs) {
		for (int i = 0; i < dirs.length; i++) {
			File[] files = dirs[i] != null ? FileUtils.toFile(dirs[i]).listFiles() : null;
			if (files == null)
				continue;
			for (int j = 0; j < files.length; j++)
				if ((flags & 1) == 0 || !files[j].getName().startsWith("."))
					entries.add(new Entry(dirs[i], files[j]));
		}
	}

	/** depth 1: the folders themselves (the only depth there is). */
	public FileList(int flags, String[] dirs, int depth) {
		this(flags, dirs);
	}

	public int size() {
		return entries.size();
	}

	public int count() {
		return entries.size();
	}

	public Entry get(int index) {
		return entries.get(index);
	}

	/** The entries in the given order. */
	public Entry[] list(SortOrder order) {
		Entry[] result = entries.toArray(new Entry[entries.size()]);
		Arrays.sort(result, order);
		return result;
	}
}
