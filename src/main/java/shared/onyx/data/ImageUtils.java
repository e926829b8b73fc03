package shared.onyx.data;

import java.io.IOException;

import android.graphics.BitmapFactory;

/** Checks downloaded images before they are stored. */
public final class ImageUtils {

	private ImageUtils() {
	}

	/** Throws when the PNG or JPEG data cannot be decoded, so a broken image is not stored. */
	public static void process(byte[] data) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
			throw new IOException("Bild fehlerhaft (" + data.length + " Bytes)");
	}
}
