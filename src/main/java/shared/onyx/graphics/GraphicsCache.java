package shared.onyx.graphics;

import java.util.Arrays;
import java.util.Hashtable;

import javax.microedition.ui.Image;

/** Images decoded from data (for example the pictures of the maps), kept until release(). */
public final class GraphicsCache {

	private static final Hashtable<String, Image> images = new Hashtable<String, Image>();

	private GraphicsCache() {
	}

	private static String key(byte[] data) {
		return data.length + ":" + Arrays.hashCode(data);
	}

	public static Image get(byte[] data) {
		return images.get(key(data));
	}

	public static void put(byte[] data, Image image) {
		images.put(key(data), image);
	}

	public static void release() {
		images.clear();
	}
}
