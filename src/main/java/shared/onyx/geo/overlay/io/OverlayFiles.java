package shared.onyx.geo.overlay.io;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shared.onyx.geo.overlay.Overlay;

/**
 * Reads overlay files: GPX (lat/lon attributes of its points) and KML (coordinates lon,lat[,alt]).
 * The points in file order form the overlay's outline.
 */
public class OverlayFiles {
	private static final Pattern GPX_POINT = Pattern.compile("lat=\"([-0-9.]+)\"\\s+lon=\"([-0-9.]+)\"|lon=\"([-0-9.]+)\"\\s+lat=\"([-0-9.]+)\"");
	private static final Pattern KML_COORDS = Pattern.compile("<coordinates>([^<]*)</coordinates>");

	public static boolean isSupported(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".gpx") || n.endsWith(".kml");
	}

	public static Overlay load(String path) throws Exception {
		File f = new File(path);
		byte[] data = new byte[(int) f.length()];
		FileInputStream in = new FileInputStream(f);
		try {
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) break;
				off += n;
			}
		} finally {
			in.close();
		}
		String text = new String(data, "UTF-8");
		ArrayList<double[]> pts = new ArrayList<double[]>();
		if (f.getName().toLowerCase().endsWith(".kml")) {
			Matcher m = KML_COORDS.matcher(text);
			while (m.find()) {
				for (String t : m.group(1).trim().split("\\s+")) {
					String[] c = t.split(",");
					if (c.length >= 2) pts.add(new double[] { Double.parseDouble(c[1]), Double.parseDouble(c[0]) });
				}
			}
		} else {
			Matcher m = GPX_POINT.matcher(text);
			while (m.find()) {
				if (m.group(1) != null) pts.add(new double[] { Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)) });
				else pts.add(new double[] { Double.parseDouble(m.group(4)), Double.parseDouble(m.group(3)) });
			}
		}
		double[] lats = new double[pts.size()], lons = new double[pts.size()];
		for (int i = 0; i < lats.length; i++) {
			lats[i] = pts.get(i)[0];
			lons[i] = pts.get(i)[1];
		}
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return new Overlay(dot > 0 ? name.substring(0, dot) : name, f.getName(), lats, lons);
	}
}
