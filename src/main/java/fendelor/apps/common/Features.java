package fendelor.apps.common;

import fendelor.license.LicenseManager;

/** What this installation may do: licence features, 3D support, bundled map, user agent. */
public class Features {

	private static Features instance;

	/** The device can show the 3D map. */
	public final boolean supports3d = DeviceCapabilities.getInstance().supports3d;

	public static synchronized Features getInstance() {
		if (instance == null)
			instance = new Features();
		return instance;
	}

	/** Whether the installed licences unlock the feature (a bit of the licence data). */
	public static boolean isEnabled(int feature) {
		return LicenseManager.getInstance().hasFeature(feature);
	}

	/** The user agent of the app's web requests: "<title>/<version> (Android <release>)". */
	public String getUserAgent() {
		shared.onyx.app.AppHost host = onyx.model.ModelRegistry.getHost();
		String app = host != null ? host.getAppTitle() + "/" + host.getVersion() : "app";
		return app + " (Android " + android.os.Build.VERSION.RELEASE + ")";
	}

	/** This build bundles no map with the app, so there is none to add to the map index. */
	public String getBundledMapPath() {
		return null;
	}

	public String getBundledMapName() {
		return null;
	}
}
