package shared.onyx.geo.overlay.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fendelor.content.Http;
import shared.onyx.geo.overlay.Overlay;

/**
 * Reads overlay files: GPX (lat/lon attributes of its points) and KML (coordinates lon,lat[,alt]).
 * The points in file order form the overlay's outline. Tracks read GPX files through readGpx too.
 */
public class OverlayFiles {
	private static final Pattern GPX_POINT = Pattern.compile("lat=\"([-0-9.]+)\"\\s+lon=\"([-0-9.]+)\"|lon=\"([-0-9.]+)\"\\s+lat=\"([-0-9.]+)\"");
	private static final Pattern GPX_ELE = Pattern.compile("<ele>\\s*([-0-9.]+)\\s*</ele>");
	private static final Pattern GPX_TIME = Pattern.compile("<time>\\s*([^<]+)</time>");
	private static final Pattern KML_COORDS = Pattern.compile("<coordinates>([^<]*)</coordinates>");

	public static boolean isSupported(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".gpx") || n.endsWith(".kml");
	}

	public static Overlay load(String path) throws Exception {
		File f = new File(path);
		List<double[]> pts = new ArrayList<double[]>();
		if (f.getName().toLowerCase().endsWith(".kml")) {
			Matcher m = KML_COORDS.matcher(readText(f));
			while (m.find()) {
				for (String t : m.group(1).trim().split("\\s+")) {
					String[] c = t.split(",");
					if (c.length >= 2) pts.add(new double[] { Double.parseDouble(c[1]), Double.parseDouble(c[0]) });
				}
			}
		} else {
			pts = readGpx(path);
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

	/**
	 * The points of a GPX file in file order: lat, lon, ele and time (seconds since 1970, UTC) of
	 * each; ele and time are 0 where the point gives none.
	 */
	public static List<double[]> readGpx(String path) throws IOException {
		String text = readText(new File(path));
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		List<double[]> pts = new ArrayList<double[]>();
		Matcher m = GPX_POINT.matcher(text);
		while (m.find()) {
			// the point's own elements, up to its end tag (none in an empty element)
			int open = text.indexOf('>', m.end());
			String body = open > 0 && text.charAt(open - 1) != '/' ? text.substring(open, Math.max(open, text.indexOf("pt>", open))) : "";
			Matcher ele = GPX_ELE.matcher(body), time = GPX_TIME.matcher(body);
			Date t = time.find() ? utc.parse(time.group(1).trim(), new ParsePosition(0)) : null;
			boolean latFirst = m.group(1) != null;
			pts.add(new double[] { Double.parseDouble(m.group(latFirst ? 1 : 4)), Double.parseDouble(m.group(latFirst ? 2 : 3)),
					ele.find() ? Double.parseDouble(ele.group(1)) : 0, t != null ? t.getTime() / 1000 : 0 });
		}
		return pts;
	}

	private static String readText(File f) throws IOException {
		return new String(Http.readAll(new FileInputStream(f)), "UTF-8");
	}
}
