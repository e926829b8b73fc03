package shared.onyx.app;

import javax.microedition.ui.ah;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import shared.onyx.graphics.GraphicsCache;

/** Makes images from encoded (PNG, JPEG) data, once per data; null when the data is no image. */
public final class ImageDecoder {

	private ImageDecoder() {
	}

	public static ah decode(byte[] data) {
		if (data == null)
			return null;
		ah image = GraphicsCache.get(data);
		if (image == null) {
			Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (b == null)
				return null;
			image = new ah(b);
			GraphicsCache.put(data, image);
		}
		return image;
	}
}
