/*
 * Maps a file URL or path to a java.io.File and runs file operations on it. Every operation other
 * than exists, getName and getURL first checks that close has not been called, and throws
 * IOException if it has. Close only sets that flag. Writing is refused for READ connections.
 */
package javax.microedition.io.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/** JSR-75 FileConnection over java.io.File. Takes "file:///..." URLs and plain paths. */
public class FileConnection implements Connection {
	/**
	 * Not final because rename points the connection at the new file.
	 */
	private File file;
	private final int mode;
	private boolean closed;

	public FileConnection(String url, int mode) {
		this.file = new File(toPath(url));
		this.mode = mode;
	}

	/** "file:///sdcard/a.txt" and "file://localhost/sdcard/a.txt" give "/sdcard/a.txt". */
	public static String toPath(String url) {
		if (url.startsWith("file://")) {
			String rest = url.substring(7);
			if (rest.startsWith("localhost/"))
				rest = rest.substring(9);
			return rest.startsWith("/") ? rest : "/" + rest;
		}
		return url;
	}

	private void check() throws IOException {
		if (closed)
			throw new IOException("connection closed");
	}

	public boolean exists() {
		return file.exists();
	}

	public void create() throws IOException {
		check();
		File parent = file.getParentFile();
		// Missing parent folders are made first so that createNewFile can succeed.
		if (parent != null && !parent.exists())
			parent.mkdirs();
		// createNewFile returns false when the file already exists, and that is reported as an
		// error.
		if (!file.createNewFile())
			throw new IOException("exists: " + file);
	}

	public void delete() throws IOException {
		check();
		if (!file.delete())
			throw new IOException("delete failed: " + file);
	}

	/** Renames within the same folder; the connection then refers to the new name. */
	public void rename(String newName) throws IOException {
		check();
		File target = new File(file.getParentFile(), newName);
		if (!file.renameTo(target))
			throw new IOException("rename failed: " + file + " -> " + newName);
		file = target;
	}

	public long fileSize() throws IOException {
		check();
		return file.length();
	}

	public String getName() {
		return file.getName() + (file.isDirectory() ? "/" : "");
	}

	public String getURL() {
		return "file://" + file.getAbsolutePath() + (file.isDirectory() ? "/" : "");
	}

	/** The names in the folder; sub-folders end in "/". */
	public Enumeration list() throws IOException {
		check();
		File[] files = file.listFiles();
		// listFiles gives null for a plain file or a missing path.
		if (files == null)
			throw new IOException("not a folder: " + file);
		Vector<String> names = new Vector<String>();
		for (File f : files)
			names.addElement(f.getName() + (f.isDirectory() ? "/" : ""));
		return names.elements();
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	public InputStream openInputStream() throws IOException {
		check();
		return new FileInputStream(file);
	}

	public OutputStream openOutputStream() throws IOException {
		return openOutputStream(0);
	}

	/** Writes from the given byte offset on; bytes after what is written stay. */
	public OutputStream openOutputStream(long offset) throws IOException {
		check();
		if (mode == Connector.READ)
			throw new IOException("read-only connection");
		// Only a new file written from the start goes through FileOutputStream. Every other case
		// uses RandomAccessFile, which keeps the existing bytes.
		if (offset == 0 && !file.exists())
			return new FileOutputStream(file);
		final RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// Example: with a 10-byte file, offset 0 and 4 bytes written, bytes 0..3 are replaced and
		// the length stays 10. An offset past the end extends the file.
		raf.seek(offset);
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				raf.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				raf.write(b, off, len);
			}

			@Override
			public void close() throws IOException {
				raf.close();
			}
		};
	}

	@Override
	public void close() {
		// Streams opened earlier are not closed here and stay open.
		closed = true;
	}
}
