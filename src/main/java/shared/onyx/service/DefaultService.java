package shared.onyx.service;

import java.io.File;
import java.io.RandomAccessFile;

import shared.onyx.data.MapDataStore;
import shared.onyx.elevation.ElevationModel;
import shared.onyx.geo.AltitudeSample;

/**
 * The app's default service below &lt;base&gt;/net: map tiles of the online map (web mercator,
 * zoom 14, net/tiles/14/x/y.png) and elevations from SRTM files (net/elevations/N47E011.hgt,
 * 1201 or 3601 big-endian 16-bit rows from north to south). Missing files are fetched from the
 * server through the map data store.
 */
public class DefaultService extends Service implements TileService, ElevationModel {
	public static final int ZOOM = 14;

	private String netDir() {
		String b = basePath == null ? "" : basePath;
		return (b.endsWith("/") ? b : b + "/") + "net/";
	}

	@Override
	public int[] toTile(AltitudeSample p) {
		int n = 1 << ZOOM;
		double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, p.getLatitude())));
		int x = (int) Math.floor((p.getLongitude() + 180) / 360 * n);
		int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
		return new int[] { Math.max(0, Math.min(n - 1, x)), Math.max(0, Math.min(n - 1, y)) };
	}

	@Override
	public String tileFile(int x, int y) {
		return netDir() + "tiles/" + ZOOM + "/" + x + "/" + y + ".png";
	}

	@Override
	public String tileUrl(int x, int y) {
		return null;
	}

	/** Name of the SRTM file that holds the position, e.g. N47E011.hgt. */
	static String hgtName(double lat, double lon) {
		int la = (int) Math.floor(lat), lo = (int) Math.floor(lon);
		return (la < 0 ? "S" : "N") + pad(Math.abs(la), 2) + (lo < 0 ? "W" : "E") + pad(Math.abs(lo), 3) + ".hgt";
	}

	private static String pad(int v, int len) {
		String s = String.valueOf(v);
		while (s.length() < len) s = "0" + s;
		return s;
	}

	/**
	 * {elevation in m, grid spacing in m} of the position, or null when no elevation data is there
	 * (or its cell is void).
	 */
	@Override
	public int[] lookup(AltitudeSample p) {
		String file = netDir() + "elevations/" + hgtName(p.getLatitude(), p.getLongitude());
		try {
			if (!new File(file).exists()) {
				MapDataStore.getInstance().loadResource(file, null, -1, null);
			}
			File f = new File(file);
			if (!f.exists()) {
				return null;
			}
			int size = (int) Math.round(Math.sqrt(f.length() / 2));
			double fy = 1 - (p.getLatitude() - Math.floor(p.getLatitude()));
			double fx = p.getLongitude() - Math.floor(p.getLongitude());
			int row = (int) Math.round(fy * (size - 1)), col = (int) Math.round(fx * (size - 1));
			RandomAccessFile in = new RandomAccessFile(f, "r");
			try {
				in.seek(2L * (row * (long) size + col));
				short v = in.readShort();
				if (v == -32768) {
					return null;
				}
				return new int[] { v, size > 2000 ? 30 : 90 };
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** The elevation at the position, or its own altitude when there is no data. */
	@Override
	public float getAltitude(AltitudeSample p, boolean interpolate) {
		int[] v = lookup(p);
		return v != null ? v[0] : p.getAltitude();
	}
}
