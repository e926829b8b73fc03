package shared.onyx.app;

import javax.microedition.ui.Image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import shared.onyx.graphics.GraphicsCache;

/** Makes images from encoded (PNG, JPEG) data, once per data; null when the data is no image. */
public final class ImageDecoder {

	private ImageDecoder() {
	}

	public static Image decode(byte[] data) {
		if (data == null)
			return null;
		Image image = GraphicsCache.get(data);
		if (image == null) {
			Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (b == null)
				return null;
			image = new Image(b);
			GraphicsCache.put(data, image);
		}
		return image;
	}
}
