/*
 * Fetches one URL, keeping the whole body in result or the failure in error, and then calls every
 * registered callback in order, whether the fetch succeeded or failed. Callbacks must be added
 * before run.
 */
package shared.onyx.web;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import shared.onyx.app.Callback;
import shared.onyx.app.Log;

/** A web page to load; run() fetches it and then calls the callbacks. */
public class Request implements Runnable {
	private final String url;
	private final Vector<Callback> callbacks = new Vector<Callback>();
	private byte[] result;
	private Exception error;

	public Request(String url) {
		this.url = url;
	}

	public void addCallback(Callback callback) {
		callbacks.addElement(callback);
	}

	@Override
	public void run() {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any status other than 200, including other 2xx codes, becomes an IOException and
				// is handled below as a failure.
				if (con.getResponseCode() != 200)
					throw new IOException("HTTP " + con.getResponseCode() + " " + url);
				result = fendelor.content.Http.readAll(con.getInputStream());
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			error = e;
			Log.logErrorDetail("Request " + url, e);
		}
		for (Callback c : callbacks)
			c.call();
	}
}
