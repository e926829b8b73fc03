package fendelor.map.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import shared.onyx.app.PropertyFile;
import shared.onyx.geo.GeoPoint;

import app.map.MapNameCache;
import fendelor.util.ScaledMap;

/**
 * One entry of the map list: a map folder described by a manifest (atlas.mf or map.mf). Atlas
 * adds the parts and versions. Open results: 0 opened, 1 layers failed, 2 licence needed, 3 not
 * supported.
 */
public class MapData implements ScaledMap {
	/** The map this one belongs to (the selected version of an atlas), null at top level. */
	public MapData owner;
	/** Folder name of the map; the key under which it is found. */
	public String name;
	/** Folder of the map on storage, ending with "/". */
	public String location;

	protected PropertyFile props;
	protected MapLicense license;
	private boolean selected;

	public MapData(String name, String location, PropertyFile props) {
		this.name = name;
		this.location = location;
		this.props = props != null ? props : new PropertyFile();
	}

	/** Reads a manifest file, or returns null when it is missing or unreadable. */
	public static PropertyFile readManifest(String file) {
		InputStream in = null;
		try {
			if (!new File(file).isFile()) {
				return null;
			}
			in = new FileInputStream(file);
			PropertyFile pf = new PropertyFile();
			pf.load(in);
			return pf;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
	}

	public String getString(String key, String def) {
		String v = props.getString(key);
		return v == null || v.length() == 0 ? def : v.trim();
	}

	public int getInt(String key, int def) {
		try {
			return Integer.parseInt(getString(key, "" + def));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double getDouble(String key, double def) {
		try {
			return Double.parseDouble(getString(key, "" + def));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public String getTitle() {
		return getString("displayName", name);
	}

	/** With true the label shown in the list (a name the user gave wins), with false the key. */
	public String getLabel(boolean display) {
		String label = getTitle();
		if (display) {
			String renamed = MapNameCache.lookup(label);
			if (renamed != null) return renamed;
		}
		return label;
	}

	public String getDescription(boolean load) {
		String d = getString("description", null);
		return d != null ? d : getTitle();
	}

	public String getGroup() {
		return getString("group", null);
	}

	public String getFileName() {
		return location;
	}

	public boolean isOverlay() {
		return getString("types", "").indexOf("ov") >= 0;
	}

	public int getQuality() {
		return owner != null ? owner.getQuality() : 0;
	}

	public MapLicense getLicense() {
		return license;
	}

	public boolean isSelected() {
		return selected;
	}

	protected void setSelected(boolean s) {
		selected = s;
	}

	public boolean covers(GeoPoint p) {
		return license != null && license.covers(p);
	}

	public boolean contains(GeoPoint p) {
		return covers(p);
	}

	/** Metres per pixel of the map in its own resolution. */
	@Override
	public double getResolution(GeoPoint at) {
		return license != null ? license.getResolution() : 0;
	}

	/**
	 * Checks the map's files and licence. Failed layers are appended to failed.
	 */
	public int open(StringBuffer failed) {
		if (license == null || !new File(license.getFileName()).exists() && !license.isVirtual()) {
			if (failed != null) failed.append(name);
			return 1;
		}
		if (!license.isValid()) {
			return 2;
		}
		selected = true;
		return 0;
	}

	/** Two entries of the same map folder are the same map. */
	@Override
	public boolean equals(Object o) {
		return o == this || location != null && o instanceof MapData && location.equals(((MapData) o).location);
	}

	@Override
	public int hashCode() {
		return location != null ? location.hashCode() : super.hashCode();
	}

	@Override
	public String toString() {
		return getLabel(false);
	}
}
