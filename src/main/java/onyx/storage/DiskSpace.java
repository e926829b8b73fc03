package onyx.storage;

import java.io.File;

import javax.microedition.io.file.FileConnection;

/** Free space of the volume that holds a path (file URL or plain path). */
public class DiskSpace {
	/** The usable bytes; a path that does not exist yet is measured at its nearest parent. */
	public static long getFreeBytes(String path) {
		File f = new File(FileConnection.toPath(path));
		while (f != null && !f.exists())
			f = f.getParentFile();
		return f == null ? 0 : f.getUsableSpace();
	}
}
