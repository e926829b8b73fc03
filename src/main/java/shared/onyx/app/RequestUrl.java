/*
 * Builds a GET URL from a base address plus URL-encoded parameters, opens the connection, and
 * returns the response body. Any status of 400 or above is thrown as HttpException.
 */
package shared.onyx.app;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** The address of a web request; open() sends it (HTTP GET) with the parameters. */
public class RequestUrl {

	private final String url;

	public RequestUrl(String url) {
		this.url = url;
	}

	public InputStream open(RequestParams params) throws IOException {
		StringBuffer sb = new StringBuffer(url);
		if (params != null) {
			char sep = url.indexOf('?') < 0 ? '?' : '&';
			for (Map.Entry<String, String> p : params.entrySet()) {
				sb.append(sep).append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
				sep = '&';
			}
		}
		HttpURLConnection con = (HttpURLConnection) new URL(sb.toString()).openConnection();
		// This call sends the request; the full URL with its query and the status code go into the
		// exception.
		if (con.getResponseCode() >= 400)
			throw new shared.onyx.data.HttpException(sb.toString(), con.getResponseCode(), null);
		return con.getInputStream();
	}

	public String toString() {
		return url;
	}
}
