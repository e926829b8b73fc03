/*
 * Wraps one HttpURLConnection for the URL. The response stream is opened once and then reused, and
 * close ends both the stream and the connection.
 */
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP connection over HttpURLConnection: setRequestMethod, getResponseCode, openInputStream, close. */
public class HttpConnection implements Connection {
	private final HttpURLConnection con;
	private InputStream in;

	HttpConnection(String url) throws IOException {
		con = (HttpURLConnection) new URL(url).openConnection();
		// Timeouts are in milliseconds: 20 s to connect and 30 s per read.
		con.setConnectTimeout(20000);
		con.setReadTimeout(30000);
	}

	public void setRequestMethod(String method) throws IOException {
		con.setRequestMethod(method);
	}

	public int getResponseCode() throws IOException {
		return con.getResponseCode();
	}

	public InputStream openInputStream() throws IOException {
		if (in == null)
			in = con.getInputStream();
		return in;
	}

	@Override
	public void close() throws IOException {
		try {
			if (in != null)
				in.close();
		} finally {
			in = null;
			// Runs even when closing the stream throws, so the connection is always released.
			con.disconnect();
		}
	}
}
