package fendelor.map.data;

import shared.onyx.data.ServerUrls;

/**
 * Where the tiles of a map lie on storage and on the server. The URL pattern comes from the map's
 * map.mf (key tileUrl, with {x} and {y}); a pattern starting with "/" is relative to the server
 * base URL from ServerUrls.
 */
public class TileScheme {
	public final int tileSize;
	private final String urlPattern;

	public TileScheme(int tileSize, String urlPattern) {
		this.tileSize = tileSize > 0 ? tileSize : 256;
		this.urlPattern = urlPattern;
	}

	public String tileFile(String dir, int x, int y) {
		return dir + "/tiles/" + x + "/" + y + ".png";
	}

	/** Null when the map names no tile server. */
	public String tileUrl(int x, int y) {
		if (urlPattern == null) {
			return null;
		}
		String url = urlPattern.replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y));
		return url.startsWith("/") ? ServerUrls.getBaseUrl() + url : url;
	}
}
