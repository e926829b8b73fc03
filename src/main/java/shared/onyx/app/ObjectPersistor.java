/*
 * Stores a single serializable object at a path and reads it back, returning null when the file is
 * missing or holds another class. Saving writes a temporary file first and then moves it into
 * place.
 */
package shared.onyx.app;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import shared.onyx.data.FileUtils;

/** Keeps one (serializable) object in a file. */
public class ObjectPersistor {

	private final String path;

	public ObjectPersistor(String path) {
		this.path = path;
	}

	/** The stored object if the file holds one of the class, else null. */
	public Object load(Class<?> type) throws Exception {
		if (!FileUtils.fileExists(path))
			return null;
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(FileUtils.toFile(path)));
		try {
			Object o = in.readObject();
			// An object of the wrong class gives null rather than a ClassCastException.
			return type.isInstance(o) ? o : null;
		} finally {
			in.close();
		}
	}

	public void save(Object object, Class<?> type) throws Exception {
		// The check comes before any file is opened, so a wrong object leaves the disk untouched.
		if (!type.isInstance(object))
			throw new IllegalArgumentException(object + " is no " + type.getName());
		// Because the write goes to path.tmp first, an exception during it is thrown before the
		// existing file is deleted.
		String tmp = path + ".tmp";
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(FileUtils.toFile(tmp)));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
		FileUtils.deleteIfExists(path);
		FileUtils.rename(tmp, path);
	}
}
