package fendelor.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import shared.onyx.app.Log;
import shared.onyx.data.FileUtils;
import shared.onyx.app.Callback;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppEnvironment;
import fendelor.content.Http;
import fendelor.licensing.LicenseData;
import fendelor.rating.Settings;

/**
 * The licences installed on this device (files "licenses/<group>.lic" in the app folder). A
 * licence counts only when the licence server's key signed it, it is bound to this device and it
 * has not expired. The server's public key would be the resource /fendelor/license/server.pub;
 * none is shipped, so no licence is accepted and a fresh install holds none. Without the full
 * version, vector maps are activated one by one (setting "activatedMaps").
 */
public class LicenseManager {
	private static LicenseManager instance;

	private final Hashtable<Long, LicenseData> licenses = new Hashtable<Long, LicenseData>();
	private final Vector<String> activatedMaps = new Vector<String>();
	private PublicKey serverKey;
	private boolean loaded;

	public static synchronized LicenseManager getInstance() {
		if (instance == null)
			instance = new LicenseManager();
		return instance;
	}

	public static LicenseManager instance() {
		return getInstance();
	}

	/** The licence of the full version, or null. */
	public static LicenseData getLicense() {
		return getInstance().findFeature(Feature.FULL_VERSION);
	}

	public static synchronized void release() {
		instance = null;
	}

	private LicenseManager() {
		try {
			InputStream in = LicenseManager.class.getResourceAsStream("/fendelor/license/server.pub");
			if (in != null)
				serverKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Http.readAll(in)));
		} catch (Exception e) {
			Log.logErrorDetail("licence key", e);
		}
		try {
			String maps = Settings.getInstance().getString("activatedMaps");
			if (maps != null)
				for (String m : maps.split("\n"))
					if (m.length() > 0)
						activatedMaps.addElement(m);
		} catch (Exception e) {
			Log.logError("activatedMaps " + e);
		}
	}

	/** The folder of the licence files. */
	public File getDirectory() {
		return dir();
	}

	private static File dir() {
		return new File(FileUtils.toFile(AppContext.getInstance().getDirectory("app")), "licenses");
	}

	private static String deviceId() {
		try {
			return AppEnvironment.instance().getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	/** Signed by the server, bound to this device, not expired. */
	public boolean isGenuine(LicenseData d) {
		String device = deviceId();
		return d != null && d.isSignedBy(serverKey) && device != null && device.equals(d.deviceId)
				&& !d.isExpired(System.currentTimeMillis());
	}

	/** Reads the licence files again and keeps the genuine ones. */
	public synchronized void verify() {
		licenses.clear();
		loaded = true;
		File[] files = dir().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (!files[i].getName().endsWith(".lic"))
				continue;
			try {
				LicenseData d = new LicenseData();
				if (d.parse(Http.readAll(new FileInputStream(files[i]))) && isGenuine(d))
					licenses.put(Long.valueOf(d.groupId), d);
				else
					Log.writeLine("Lizenz ungültig: " + files[i].getName());
			} catch (Exception e) {
				Log.logErrorDetail("licence " + files[i], e);
			}
		}
	}

	private synchronized void ensureLoaded() {
		if (!loaded)
			verify();
	}

	/** Installs a licence file; returns data filled from it, or null when it is not genuine. */
	public synchronized LicenseData addLicense(byte[] bytes, LicenseData data) {
		if (bytes == null || !data.parse(bytes) || !isGenuine(data))
			return null;
		ensureLoaded();
		try {
			dir().mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir(), data.groupId + ".lic"));
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			Log.logErrorDetail("addLicense", e);
			return null;
		}
		licenses.put(Long.valueOf(data.groupId), data);
		return data;
	}

	/** The genuine licence of that group, or null. */
	public synchronized LicenseData getLicense(long groupId) {
		ensureLoaded();
		return licenses.get(Long.valueOf(groupId));
	}

	private synchronized LicenseData findFeature(int feature) {
		ensureLoaded();
		for (LicenseData d : licenses.values())
			if (d.hasFeature(feature) && !d.isExpired(System.currentTimeMillis()))
				return d;
		return null;
	}

	public boolean hasFeature(int feature) {
		return findFeature(feature) != null;
	}

	/** The key of the full-version licence (sent with tour searches), or "" without one. */
	public String getLicenseKey() {
		LicenseData d = findFeature(Feature.FULL_VERSION);
		return d != null ? d.key : "";
	}

	/** The bought item with its licence, or null when no licence covers that store item. */
	public synchronized DownloadItem findDownload(String storeItemId) {
		ensureLoaded();
		for (LicenseData d : licenses.values())
			if (d.contentId.equals(storeItemId))
				return new DownloadItem(storeItemId, d);
		return null;
	}

	public boolean isValid(DownloadItem download) {
		return download != null && isGenuine(download.license);
	}

	/** Records a vector map as activated (free version); done may be null. */
	public synchronized void activateMap(String name, Callback done) {
		if (name != null && !activatedMaps.contains(name)) {
			activatedMaps.addElement(name);
			save();
		}
		if (done != null)
			done.call();
	}

	public synchronized Enumeration getActivatedMaps() {
		return ((Vector) activatedMaps.clone()).elements();
	}

	public synchronized void save() {
		StringBuffer sb = new StringBuffer();
		for (String m : activatedMaps)
			sb.append(m).append('\n');
		try {
			Settings.getInstance().setString("activatedMaps", sb.toString());
		} catch (Exception e) {
			Log.logError("activatedMaps " + e);
		}
	}
}
