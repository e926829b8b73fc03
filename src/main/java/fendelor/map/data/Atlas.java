package fendelor.map.data;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import shared.onyx.app.PropertyFile;
import shared.onyx.app.StringList;
import shared.onyx.data.MapDataStore;
import shared.onyx.geo.GeoPoint;
import shared.onyx.maps.MapInfo;

import app.map.AtlasEntry;
import app.map.MapPart;
import app.map.MapView;
import fendelor.apps.common.AppContext;
import fendelor.rating.Settings;
import fendelor.map.source.RasterMapDescriptor;

/**
 * An atlas: a folder &lt;maps&gt;/&lt;name&gt;/ with an atlas.mf (keys name, displayName,
 * group, types px/vt/ov, size in MB, description, productIds, parts, version, flags) and one
 * map.mf plus data file per part. Installed atlases are scanned from the maps folder and cached.
 * Flags: 4 = tiles can be loaded for an area, 0x10 = online map.
 */
public class Atlas extends RasterMapDescriptor {
	/** Set by StartNavigation; routing over atlas maps is then offered. */
	public static boolean routingEnabled;

	private static MapData[] cache;

	public String displayName;
	public String group;
	public String types;
	public int sizeMb;
	/** Set by the download screen: the folder exists but the download is not complete. */
	public boolean inWork;
	public int version;
	public int flags;

	private MapPart[] parts;
	private AtlasEntry[] entries;
	private StringList<Atlas> versions;

	/** An atlas as the prepared-maps server describes it (not installed). */
	public Atlas(PropertyFile props) {
		this(null, null, props);
	}

	public Atlas(String folder, String location, PropertyFile props) {
		super(folder, location, props);
		if (name == null) {
			name = getString("name", "");
		}
		displayName = getString("displayName", name);
		group = getString("group", null);
		types = getString("types", "px");
		sizeMb = getInt("size", 0);
		version = getInt("version", 1);
		flags = getInt("flags", 0);
		parts = MapPart.parse(getString("parts", null));
		if (location != null) {
			readParts();
		}
	}

	private void readParts() {
		StringList<AtlasEntry> list = new StringList<AtlasEntry>();
		for (MapPart part : parts) {
			String dir = part.is3d() ? location : location + part.name + "/";
			PropertyFile mf = readManifest(dir + "map.mf");
			if (mf == null) {
				continue;
			}
			String file = dir + part.name + (types.indexOf("vt") >= 0 ? ".map" : ".pk");
			MapLicense l = new MapLicense(file, displayName, mf);
			if (l.getTileScheme().tileUrl(0, 0) != null) {
				flags |= 4;
			}
			if (license == null || !l.isValid()) {
				license = license != null && !license.isValid() ? license : l;
			}
			list.add(new AtlasEntry(part.name, l));
		}
		entries = list.toArray(new AtlasEntry[list.size()]);
	}

	public static String getMapsRoot() {
		String root = AppContext.getInstance().getDirectory("maps");
		return root.endsWith("/") ? root : root + "/";
	}

	/** Hash over the atlas manifests in the maps folder; it changes when maps come or go. */
	public static int computeHash() {
		int hash = 17;
		String[] names = new File(getMapsRoot()).list();
		if (names != null) {
			Arrays.sort(names);
			for (String n : names) {
				File mf = new File(getMapsRoot() + n + "/atlas.mf");
				if (mf.isFile()) {
					hash = 31 * hash + n.hashCode();
					hash = 31 * hash + (int) (mf.length() ^ mf.lastModified());
				}
			}
		}
		return hash;
	}

	/**
	 * Scans the maps folder. Kinds: 1 raster and overlay atlases, 2 vector atlases, 4 other kinds.
	 * Folders whose atlas.mf cannot be read are appended to failed.
	 */
	public static synchronized MapData[] loadAll(int kinds, StringBuffer failed) {
		StringList<MapData> all = new StringList<MapData>();
		String root = getMapsRoot();
		String[] names = new File(root).list();
		if (names != null) {
			Arrays.sort(names);
			for (String n : names) {
				File dir = new File(root + n);
				if (!dir.isDirectory() || !new File(dir, "atlas.mf").exists()) {
					continue;
				}
				PropertyFile pf = readManifest(root + n + "/atlas.mf");
				if (pf == null) {
					if (failed != null) failed.append(failed.length() > 0 ? ", " : "").append(n);
					continue;
				}
				all.add(new Atlas(n, root + n + "/", pf));
			}
		}
		cache = all.toArray(new MapData[all.size()]);
		for (MapData m : cache) {
			if (m.owner == null) ((Atlas) m).link(cache);
		}
		return filter(cache, kinds);
	}

	public static MapData[] loadCached(int kinds) {
		MapData[] c = cache;
		return c != null ? filter(c, kinds) : loadAll(kinds, null);
	}

	public static MapData[] list(int kinds) {
		return loadCached(kinds);
	}

	public static MapData[] getMaps(int kinds) {
		return loadCached(kinds);
	}

	public static MapData[] scan(int kinds, StringBuffer failed) {
		return loadAll(kinds, failed);
	}

	public static void invalidateCache() {
		cache = null;
	}

	private static MapData[] filter(MapData[] maps, int kinds) {
		StringList<MapData> l = new StringList<MapData>();
		for (MapData m : maps) {
			String t = ((Atlas) m).types;
			int kind = t.indexOf("vt") >= 0 ? 2 : (t.indexOf("px") >= 0 || t.indexOf("ov") >= 0) ? 1 : 4;
			if ((kinds & kind) != 0) l.add(m);
		}
		return l.toArray(new MapData[l.size()]);
	}

	public static MapData[] findMaps(MapData[] maps, GeoPoint p) {
		StringList<MapData> l = new StringList<MapData>();
		for (MapData m : maps) {
			if (m.owner == null && m.covers(p)) l.add(m);
		}
		return l.toArray(new MapData[l.size()]);
	}

	public static Atlas findByName(String displayName) {
		for (MapData m : loadCached(7)) {
			if (m.owner == null && (displayName.equals(((Atlas) m).displayName) || displayName.equals(m.name))) return (Atlas) m;
		}
		return null;
	}

	public static Atlas findById(String id) {
		if (id == null) return null;
		for (MapData m : loadCached(7)) {
			if (id.equals(m.name)) return (Atlas) m;
		}
		return null;
	}

	/** The title of a map group, as the map_groups of the map data properties name it. */
	public static String getGroupTitle(String group) {
		String title = null;
		try {
			title = app.map.MapNameCache.parseGroups(MapDataStore.getInstance().getMapGroups(false)).get(group);
		} catch (Exception e) {
		}
		return title != null ? title : group;
	}

	@Override
	public String getTitle() {
		return displayName;
	}

	public String getName(boolean display) {
		return getLabel(display);
	}

	@Override
	public String getGroup() {
		return group;
	}

	@Override
	public boolean isOverlay() {
		return types.indexOf("ov") >= 0;
	}

	@Override
	public MapView.MapType getType() {
		return types.indexOf("vt") >= 0 ? MapView.MapType.MAP_TYPE_VECTOR : MapView.MapType.MAP_TYPE_2D;
	}

	public String[] getProductIds() {
		String ids = getString("productIds", null);
		return ids == null ? null : ids.split(",");
	}

	public MapPart[] getParts() {
		return parts;
	}

	public AtlasEntry[] getEntries() {
		return entries != null ? entries : new AtlasEntry[0];
	}

	@Override
	public boolean isComplete() {
		return location != null && new File(location + "atlas.mf").exists() && getEntries().length == parts.length;
	}

	@Override
	public boolean covers(GeoPoint p) {
		for (AtlasEntry e : getEntries()) {
			if (e.getMap().covers(p)) return true;
		}
		return false;
	}

	/**
	 * 3 for a vector atlas where vector maps are off, 2 when a part needs a licence, 1 when parts
	 * failed (they are listed in failed), 0 when the atlas is open.
	 */
	@Override
	public int open(StringBuffer failed) {
		if (types.indexOf("vt") >= 0 && !onyx.config.AppSettings.instance.isVectorMapsEnabled()) {
			return 3;
		}
		if (license != null && !license.isValid()) {
			return 2;
		}
		boolean ok = entries != null && entries.length > 0;
		for (MapPart part : parts) {
			boolean found = false;
			for (AtlasEntry e : getEntries()) {
				if (e.name.equals(part.name)) found = e.getMap().isVirtual() || new File(e.getMap().getFileName()).exists();
			}
			if (!found) {
				ok = false;
				if (failed != null) failed.append(failed.length() > 0 ? ", " : "").append(part.name);
			}
		}
		setSelected(ok);
		return ok ? 0 : 1;
	}

	public boolean hasElevation() {
		for (MapPart p : parts) {
			if (p.is3d()) return true;
		}
		return false;
	}

	public Provider getProvider() {
		return new Provider((flags & 0x10) != 0);
	}

	/** Where the atlas' tiles come from. */
	public static class Provider {
		private final boolean online;

		Provider(boolean online) {
			this.online = online;
		}

		public boolean isOnline() {
			return online;
		}
	}

	/** Opens at p from now on when the atlas covers it. */
	public void center(GeoPoint p) {
		if (p != null && covers(p)) startPoint = p;
	}

	private String baseName() {
		return getString("name", name);
	}

	/** Collects the installed versions of this atlas; all but the selected one get it as owner. */
	public void link(MapData[] all) {
		StringList<Atlas> list = new StringList<Atlas>();
		for (MapData m : all) {
			if (m instanceof Atlas && ((Atlas) m).baseName().equals(baseName())) list.add((Atlas) m);
		}
		int sel = setting("version", -1);
		Atlas primary = null;
		for (Atlas a : list) {
			if (primary == null || a.version == sel || (primary.version != sel && a.version > primary.version)) primary = a;
		}
		for (Atlas a : list) {
			a.versions = list;
			a.owner = a == primary ? null : primary;
		}
	}

	public StringList<Atlas> getVersions() {
		return versions;
	}

	public int getSelectedVersion() {
		return setting("version", owner instanceof Atlas ? ((Atlas) owner).version : version);
	}

	public void setSelectedVersion(int v) {
		Settings.getInstance().put("atlas." + baseName() + ".version", String.valueOf(v));
	}

	/** 0, 1, 2 for the render quality x1, x2, x4. */
	@Override
	public int getQuality() {
		return setting("quality", 0);
	}

	public void setQuality(int q) {
		Settings.getInstance().put("atlas." + baseName() + ".quality", String.valueOf(q));
		setRenderMode(renderMode(1 << q));
	}

	public String getComment() {
		String c = Settings.getInstance().get("atlas." + baseName() + ".comment");
		return c != null ? c : "";
	}

	public void setComment(String comment) {
		Settings.getInstance().put("atlas." + baseName() + ".comment", comment);
	}

	private int setting(String key, int def) {
		try {
			String v = Settings.getInstance().get("atlas." + baseName() + "." + key);
			return v == null || v.length() == 0 ? def : Integer.parseInt(v);
		} catch (Exception e) {
			return def;
		}
	}

	/** Name, picture (icon.png in the atlas folder) and description of the atlas. */
	public MapInfo getInfo() throws Exception {
		byte[] image = null;
		File icon = new File(location + "icon.png");
		if (icon.isFile()) {
			image = new byte[(int) icon.length()];
			FileInputStream in = new FileInputStream(icon);
			try {
				int off = 0;
				while (off < image.length) {
					int n = in.read(image, off, image.length - off);
					if (n < 0) break;
					off += n;
				}
			} finally {
				in.close();
			}
		}
		return new MapInfo(displayName, image, getDescription(true));
	}
}
