package fendelor.sync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import shared.onyx.app.Log;
import shared.onyx.data.FileUtils;

import fendelor.apps.common.AppContext;
import fendelor.content.Http;

/**
 * Two-way file sync of one app folder with the web service. The mode picks the folder (8 =
 * overlays). The service lists the user's files ({url}/sync/{folder}?app=..., lines
 * "name TAB size"), files missing here or of another size are fetched, files only here are
 * uploaded (PUT). Steps reported: 0 connecting, 1 one file, 2 started, 3 finished.
 */
public class SyncWorker implements Runnable {
	public static final int OVERLAYS = 8;

	private final String url;
	private final String app;
	private final String user;
	private final String password;
	private final int mode;
	private volatile boolean cancelled;
	private int errorCount;
	/** The last error, or null when the sync went through. */
	public Throwable error;

	public SyncWorker(String url, String app, String user, String password, int mode) {
		this.url = url;
		this.app = app == null ? "" : app;
		this.user = user;
		this.password = password;
		this.mode = mode;
	}

	public void cancel() {
		cancelled = true;
	}

	public int getErrorCount() {
		return errorCount;
	}

	protected void onStart() {
	}

	protected void onProgress(int step, String message) {
	}

	public void run() {
		onStart();
		try {
			if ((mode & OVERLAYS) == 0)
				throw new IllegalArgumentException("sync mode " + mode);
			syncFolder("overlays");
		} catch (Throwable t) {
			fail(t);
		}
		onProgress(3, "");
	}

	private void fail(Throwable t) {
		Log.logErrorDetail("sync", t);
		error = t;
		errorCount++;
	}

	private void syncFolder(String folder) throws Exception {
		onProgress(0, url);
		String base = url + "/sync/" + folder;
		File dir = FileUtils.toFile(AppContext.getInstance().getDirectory(folder));
		dir.mkdirs();

		Hashtable<String, Long> remote = new Hashtable<String, Long>();
		String list = Http.text("GET", base + "?app=" + Http.encode(app), user, password, null);
		for (String line : list.split("\n")) {
			int tab = line.indexOf('\t');
			if (tab > 0)
				remote.put(line.substring(0, tab), Long.valueOf(line.substring(tab + 1).trim()));
		}

		for (String name : remote.keySet()) {
			checkCancelled();
			File local = new File(dir, name);
			if (local.isFile() && local.length() == remote.get(name).longValue())
				continue;
			onProgress(1, name);
			try {
				byte[] data = Http.request("GET", base + "/" + Http.encode(name), user, password, null);
				FileOutputStream out = new FileOutputStream(local);
				out.write(data);
				out.close();
			} catch (IOException e) {
				fail(e);
			}
		}
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			checkCancelled();
			if (!files[i].isFile() || remote.containsKey(files[i].getName()))
				continue;
			onProgress(1, files[i].getName());
			try {
				Http.request("PUT", base + "/" + Http.encode(files[i].getName()), user, password,
						Http.readAll(new java.io.FileInputStream(files[i])));
			} catch (IOException e) {
				fail(e);
			}
		}
	}

	private void checkCancelled() throws InterruptedException {
		if (cancelled)
			throw new InterruptedException("Abgebrochen");
	}
}
