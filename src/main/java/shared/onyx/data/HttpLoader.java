package shared.onyx.data;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import shared.onyx.app.PropertyFile;

/** Loads a URL into memory (java.net.HttpURLConnection). */
public class HttpLoader {

	/** What the server answered besides the data: the status and the response headers. */
	public static class ResponseInfo {
		public int status;
		public PropertyFile headers;
	}

	private static HttpLoader instance;

	public static synchronized HttpLoader getInstance() {
		if (instance == null)
			instance = new HttpLoader();
		return instance;
	}

	/**
	 * GET (or POST when postData is given) and returns the body; an HTTP error status or a
	 * failed connection is thrown as HttpException.
	 */
	public byte[] load(String url, byte[] postData, String contentType, ResponseInfo info) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(60000);
			if (postData != null) {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				if (contentType != null)
					con.setRequestProperty("Content-Type", contentType);
				OutputStream out = con.getOutputStream();
				out.write(postData);
				out.close();
			}
			int status = con.getResponseCode();
			if (info != null) {
				info.status = status;
				StringBuffer sb = new StringBuffer();
				for (Map.Entry<String, List<String>> h : con.getHeaderFields().entrySet())
					if (h.getKey() != null && !h.getValue().isEmpty())
						sb.append(h.getKey().toLowerCase()).append('=').append(h.getValue().get(0)).append('\n');
				info.headers = new PropertyFile();
				info.headers.load(new java.io.ByteArrayInputStream(sb.toString().getBytes("UTF-8")));
			}
			if (status >= 400)
				throw new HttpException(url, status, null);
			return fendelor.content.Http.readAll(con.getInputStream());
		} catch (IOException e) {
			throw new HttpException(url, 0, e);
		} finally {
			if (con != null)
				con.disconnect();
		}
	}
}
