/*
 * Lists the files of one download-server folder and downloads each into the app's content area.
 * getDownloadableItems fetches the folder listing, splits it into lines and turns each "name TAB
 * size" line into an Item tied to this source's url and folder. An Item streams its file into a
 * ".part" file beside the target, reports percent progress and then renames it over the target.
 * cancel sets a flag that the download loop checks after each read.
 */
package fendelor.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import shared.onyx.net.ProgressListener;
import shared.onyx.net.ProgressStatus;

import fendelor.content.ContentManager;
import fendelor.content.Http;

/**
 * The files of one folder on the download server ({url}/ lists them as "name TAB size" lines),
 * installed into the app folder of the same name (e.g. "onlinemaps").
 */
public class WebDownloadSource implements DownloadSource {
	private final String title;
	private final String url;
	private final String folder;

	public WebDownloadSource(String title, String url, String folder) {
		this.title = title;
		this.url = url.endsWith("/") ? url : url + "/";
		this.folder = folder;
	}

	public String getTitle() {
		return title;
	}

	public DownloadItem[] getDownloadableItems() {
		String[] lines;
		try {
			lines = Http.text("GET", url, null, null, null).split("\n");
		} catch (java.io.IOException e) {
			// DownloadSource expects unchecked failures, so the IOException is wrapped.
			throw new RuntimeException(e.getMessage(), e);
		}
		java.util.Vector<DownloadItem> items = new java.util.Vector<DownloadItem>();
		for (String line : lines) {
			int tab = line.indexOf('\t');
			// tab > 0 skips lines without a tab and lines with an empty name; a size that does not
			// parse throws NumberFormatException out of the whole listing.
			if (tab > 0)
				items.addElement(new Item(line.substring(0, tab), Long.parseLong(line.substring(tab + 1).trim())));
		}
		DownloadItem[] result = new DownloadItem[items.size()];
		items.copyInto(result);
		return result;
	}

	private class Item implements DownloadItem {
		private final String name;
		private final long size;
		/**
		 * volatile so that a cancel made on another thread is seen by the running download loop.
		 */
		private volatile boolean cancelled;

		Item(String name, long size) {
			this.name = name;
			this.size = size;
		}

		public String getId() {
			// Used as the ContentManager key for both the install file and the installed check,
			// e.g. "onlinemaps/area.map".
			return folder + "/" + name;
		}

		public String getName() {
			return name;
		}

		public String getTitle() {
			int dot = name.lastIndexOf('.');
			// dot > 0 keeps names that start with a dot whole: "area.map" gives "area", ".hidden"
			// stays ".hidden".
			return dot > 0 ? name.substring(0, dot) : name;
		}

		public long getSize() {
			return size;
		}

		public boolean isInstalled() {
			return ContentManager.getInstance().isInstalled(getId());
		}

		public void cancel() {
			cancelled = true;
		}

		public void download(ProgressListener listener) throws Exception {
			// Cleared so that a cancel from an earlier run does not stop this one.
			cancelled = false;
			File target = ContentManager.getInstance().getFile(getId());
			File part = new File(target.getPath() + ".part");
			target.getParentFile().mkdirs();
			HttpURLConnection con = Http.open("GET", url + Http.encode(name), null, null);
			try {
				InputStream in = Http.checked(con);
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buf = new byte[16384];
					long done = 0;
					int n, last = -1;
					while ((n = in.read(buf)) > 0) {
						// Checked after each read and before the write; the InterruptedException
						// goes to the catch below, which deletes the part file.
						if (cancelled)
							throw new InterruptedException(name);
						out.write(buf, 0, n);
						done += n;
						// For example, 8192 of 32768 bytes gives 25; with size 0 it stays 0. Only
						// changes are reported.
						int percent = size > 0 ? (int) (done * 100 / size) : 0;
						if (percent != last && listener != null)
							listener.onProgress(percent, new ProgressStatus(name, percent + "%", false));
						last = percent;
					}
				} finally {
					out.close();
					in.close();
				}
			} catch (Exception e) {
				// The target is left untouched on any failure; only the partial file is removed.
				part.delete();
				throw e;
			} finally {
				con.disconnect();
			}
			// File.renameTo may not replace an existing file, so any old copy is deleted first.
			if (target.exists())
				target.delete();
			if (!part.renameTo(target))
				throw new java.io.IOException(target.getPath());
			if (listener != null)
				listener.onProgress(100, new ProgressStatus(name, "100%", true));
		}
	}
}
