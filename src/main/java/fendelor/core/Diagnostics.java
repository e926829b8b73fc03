package fendelor.core;

import android.os.Build;

import fendelor.apps.common.AppContext;

/** The facts of device and app for the error report. */
public final class Diagnostics {

	private static String report;

	private Diagnostics() {
	}

	/** Collects the facts again. */
	public static synchronized void refresh() {
		StringBuffer sb = new StringBuffer();
		shared.onyx.app.AppHost host = onyx.model.ModelRegistry.getHost();
		if (host != null)
			sb.append("App: ").append(host.getAppTitle()).append(' ').append(host.getVersion()).append('\n');
		sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
		sb.append("Gerät: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
		AppContext ctx = AppContext.getInstance();
		if (ctx != null)
			sb.append("Daten: ").append(ctx.getDirectory("app")).append('\n');
		sb.append("Vollversion: ").append(AppContext.isFullVersion()).append('\n');
		Runtime rt = Runtime.getRuntime();
		sb.append("Speicher: ").append(rt.freeMemory() / 1024).append(" / ").append(rt.totalMemory() / 1024).append(" KB\n");
		report = sb.toString();
	}

	public static synchronized String getReport() {
		if (report == null)
			refresh();
		return report;
	}
}
