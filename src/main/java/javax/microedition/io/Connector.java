package javax.microedition.io;

import java.io.IOException;

import javax.microedition.io.file.FileConnection;

/**
 * MIDP Connector over java.io and java.net: "file:///..." URLs and plain paths give a
 * FileConnection, http(s) URLs an HttpConnection.
 */
public class Connector {
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;

	public static Connection open(String name) throws IOException {
		return open(name, READ_WRITE);
	}

	public static Connection open(String name, int mode) throws IOException {
		if (name == null)
			throw new IllegalArgumentException("null");
		if (name.startsWith("http://") || name.startsWith("https://"))
			return new HttpConnection(name);
		return new FileConnection(name, mode);
	}

}
