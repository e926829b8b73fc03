/*
 * Holds an Android bitmap, decodes one from a stream, and reports a zero size when no bitmap is
 * held.
 */
package javax.microedition.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Image: wraps an Android bitmap. */
public class Image {
	public final Bitmap bitmap;

	public Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Decodes an image (PNG, JPEG ...) from the stream. */
	public static Image createImage(InputStream in) throws IOException {
		Bitmap b = BitmapFactory.decodeStream(in);
		// decodeStream returns null for undecodable data, which becomes an IOException here.
		if (b == null)
			throw new IOException("kein Bild");
		return new Image(b);
	}

	public int getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}
}
