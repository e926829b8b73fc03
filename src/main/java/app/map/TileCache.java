package app.map;

import java.util.LinkedHashMap;
import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import javax.microedition.ui.Image;

/**
 * Decoded map tiles by file, the 64 used last.
 */
public class TileCache {
	private static final int MAX = 64;

	private static final LinkedHashMap<String, Image> tiles = new LinkedHashMap<String, Image>(MAX, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Image> eldest) {
			return size() > MAX;
		}
	};

	/** The tile image of the file, or null when it is not on storage (or no image). */
	public static synchronized Image get(String file) {
		Image img = tiles.get(file);
		if (img == null && new java.io.File(file).isFile()) {
			Bitmap b = BitmapFactory.decodeFile(file);
			if (b != null) {
				img = new Image(b);
				tiles.put(file, img);
			}
		}
		return img;
	}

	public static synchronized void release() {
		tiles.clear();
	}
}
