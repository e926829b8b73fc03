package fendelor.track.nav;

/**
 * The routing request of a navigation track (its "route" property: the route points
 * "lat,lon;lat,lon;...", start first, destination last) in the form the outside navigator takes.
 */
public class RouteData {
	/** The route points "lat,lon;...", without the start unless withStart; null without points. */
	public static String encode(String routeInfo, boolean withStart) {
		String[] points = points(routeInfo);
		StringBuffer sb = new StringBuffer();
		for (int i = withStart ? 0 : 1; i < points.length; i++) {
			if (sb.length() > 0)
				sb.append(';');
			sb.append(points[i]);
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	/** The destination "lat,lon", null without points. */
	public static String encodeDestination(String routeInfo) {
		String[] points = points(routeInfo);
		return points.length > 0 ? points[points.length - 1] : null;
	}

	/** The valid points of the request as "lat,lon". */
	static String[] points(String routeInfo) {
		if (routeInfo == null)
			return new String[0];
		String[] parts = routeInfo.split(";");
		int n = 0;
		for (int i = 0; i < parts.length; i++) {
			String[] ll = parts[i].trim().split(",");
			try {
				if (ll.length >= 2)
					parts[n++] = Double.parseDouble(ll[0].trim()) + "," + Double.parseDouble(ll[1].trim());
			} catch (NumberFormatException e) {
				// not a point
			}
		}
		String[] result = new String[n];
		System.arraycopy(parts, 0, result, 0, n);
		return result;
	}
}
