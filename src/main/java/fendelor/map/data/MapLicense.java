package fendelor.map.data;

import java.util.Enumeration;

import onyx.model.ModelRegistry;
import shared.onyx.app.PropertyFile;
import shared.onyx.geo.GeoPoint;

import fendelor.license.Feature;
import fendelor.license.LicenseManager;

/**
 * One map file of an atlas part with its calibration (a linear lat/lon box over width x height
 * pixels), its tile scheme and its licence. A map with a licence id opens only with the full
 * version or once it has been activated.
 */
public class MapLicense {
	public static class LicenseInfo {
		public String licenseId;
		public String key;
	}

	public static class Account {
		public String id;
	}

	private final String fileName;
	private final String mapName;
	private final double minLat, minLon, maxLat, maxLon;
	private final int width, height;
	private final boolean virtual;
	private final TileScheme tileScheme;
	private final LicenseInfo info = new LicenseInfo();

	/**
	 * @param fileName the map's data file
	 * @param mapName display name of the atlas (the name under which it is activated)
	 * @param mf the part's map.mf
	 */
	public MapLicense(String fileName, String mapName, PropertyFile mf) {
		this.fileName = fileName;
		this.mapName = mapName;
		MapData d = new MapData(mapName, null, mf);
		minLat = d.getDouble("minLat", -85);
		maxLat = d.getDouble("maxLat", 85);
		minLon = d.getDouble("minLon", -180);
		maxLon = d.getDouble("maxLon", 180);
		width = d.getInt("width", 256);
		height = d.getInt("height", 256);
		virtual = "true".equalsIgnoreCase(d.getString("Virtual", "false"));
		tileScheme = new TileScheme(d.getInt("tileSize", 256), d.getString("tileUrl", null));
		info.licenseId = d.getString("licenseId", null);
		info.key = d.getString("key", null);
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isVirtual() {
		return virtual;
	}

	public TileScheme getTileScheme() {
		return tileScheme;
	}

	public LicenseInfo getLicenseInfo() {
		return info;
	}

	public Account getAccount() {
		Account a = new Account();
		a.id = ModelRegistry.getHost().getUserId();
		return a;
	}

	public double[] getBounds() {
		return new double[] { minLat, minLon, maxLat, maxLon };
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Metres per pixel (north-south). */
	public double getResolution() {
		return (maxLat - minLat) * 111320.0 / height;
	}

	public boolean covers(GeoPoint p) {
		return p != null && p.getLatitude() >= minLat && p.getLatitude() <= maxLat && p.getLongitude() >= minLon
				&& p.getLongitude() <= maxLon;
	}

	/** Pixel position of p on the whole map, {x, y}. */
	public int[] toPixel(GeoPoint p) {
		int x = (int) Math.round((p.getLongitude() - minLon) / (maxLon - minLon) * width);
		int y = (int) Math.round((maxLat - p.getLatitude()) / (maxLat - minLat) * height);
		return new int[] { x, y };
	}

	/** Inverse of toPixel: {lat, lon}. */
	public double[] toLatLon(int x, int y) {
		return new double[] { maxLat - (double) y / height * (maxLat - minLat), minLon + (double) x / width * (maxLon - minLon) };
	}

	/** Free maps are always valid; others need the full version or an activation. */
	public boolean isValid() {
		if (info.licenseId == null) {
			return true;
		}
		LicenseManager lm = LicenseManager.getInstance();
		if (lm.hasFeature(Feature.FULL_VERSION)) {
			return true;
		}
		Enumeration names = lm.getActivatedMaps();
		while (names != null && names.hasMoreElements()) {
			Object n = names.nextElement();
			if (mapName.equalsIgnoreCase(String.valueOf(n)) || info.licenseId.equals(n)) {
				return true;
			}
		}
		return false;
	}
}
