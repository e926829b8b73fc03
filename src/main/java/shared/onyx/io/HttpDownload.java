package shared.onyx.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import shared.onyx.data.FileUtils;
import shared.onyx.data.HttpException;

/**
 * Loads a URL into a file (java.net.HttpURLConnection). onUpdate hears the progress and can
 * cancel; a cancelled or failed download leaves no file behind. Without overwrite an existing
 * file is kept and nothing is loaded.
 */
public class HttpDownload {

	private final String url;
	private final String target;
	private final boolean overwrite;
	private volatile boolean aborted;
	private volatile long loaded;

	public HttpDownload(String url, String target, boolean overwrite) {
		this.url = url;
		this.target = target;
		this.overwrite = overwrite;
	}

	/** Told after each block: bytes loaded and the full size (-1 when unknown); true cancels. */
	protected boolean onUpdate(long currentSize, long maxSize) {
		return false;
	}

	public long getBytesLoaded() {
		return loaded;
	}

	/** Stops a running download (from another thread). */
	public void abort() {
		aborted = true;
	}

	public void run() throws IOException {
		File file = FileUtils.toFile(target);
		if (!overwrite && file.exists())
			return;
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		OutputStream out = null;
		boolean complete = false;
		try {
			con.setConnectTimeout(30000);
			con.setReadTimeout(60000);
			int status = con.getResponseCode();
			if (status >= 400)
				throw new HttpException(url, status, null);
			long size = con.getContentLengthLong();
			InputStream in = con.getInputStream();
			try {
				out = new FileOutputStream(file);
			} catch (IOException e) {
				throw new FileUtils.StorageException(target, e);
			}
			byte[] buf = new byte[16384];
			int n;
			while (!aborted && (n = in.read(buf)) > 0) {
				try {
					out.write(buf, 0, n);
				} catch (IOException e) {
					throw new FileUtils.StorageException(target, e);
				}
				loaded += n;
				if (onUpdate(loaded, size))
					aborted = true;
			}
			in.close();
			complete = !aborted;
		} finally {
			if (out != null)
				out.close();
			con.disconnect();
			if (!complete)
				file.delete();
		}
	}
}
