package shared.onyx.io;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.ZipFile;

/** The archives (.pk files) kept open for reading their entries. */
public final class FileCache {

	private static final Hashtable<String, ZipFile> archives = new Hashtable<String, ZipFile>();

	private FileCache() {
	}

	public static ZipFile archive(File f) throws IOException {
		synchronized (archives) {
			ZipFile zip = archives.get(f.getPath());
			if (zip == null) {
				zip = new ZipFile(f);
				archives.put(f.getPath(), zip);
			}
			return zip;
		}
	}

	/** Closes the archive of the file, if open (the file is deleted, renamed or replaced). */
	public static void forget(File f) {
		ZipFile zip;
		synchronized (archives) {
			zip = archives.remove(f.getPath());
		}
		if (zip != null) {
			try {
				zip.close();
			} catch (IOException e) {
			}
		}
	}

	/** Closes the archives, so that their files can change. */
	public static void flush() {
		synchronized (archives) {
			for (ZipFile z : archives.values()) {
				try {
					z.close();
				} catch (IOException e) {
				}
			}
			archives.clear();
		}
	}
}
