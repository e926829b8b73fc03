package fendelor.rating;

import java.io.InputStream;
import java.util.Hashtable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.Image;

import shared.onyx.app.IconSize;
import shared.onyx.app.Log;

/**
 * Loads the app's icons as images, cached by name and size. Icons are the asset files
 * icons/&lt;name&gt;.png; an .svg name is served by the PNG of the same base name. A missing icon
 * gives null (an entry without icon).
 */
public class IconLoader {

	public enum Category { DIALOG }

	public enum Kind { DEFAULT }

	public enum Size { DEFAULT }

	public enum Format { SVG }

	/** Size (0 = default) and caption (drawn below the icon) of an icon. */
	public static class IconStyle {
		public static final IconStyle TAB = new IconStyle(0, 0, null);
		public static final IconStyle TOOLBAR = new IconStyle(0, 0, null);

		final int width;
		final int height;
		final String caption;

		IconStyle(int width, int height, String caption) {
			this.width = width;
			this.height = height;
			this.caption = caption;
		}

		public IconStyle sized(int w, int h) {
			return new IconStyle(w, h, caption);
		}

		public IconStyle withCaption(String text) {
			return new IconStyle(width, height, text);
		}
	}

	private static final int DEFAULT_SIZE = 32;
	private static final int DIALOG_SIZE = 48;
	private static final Hashtable<String, Image> cache = new Hashtable<String, Image>();

	public static Image load(String name) {
		return load(name, MIDlet.scaleDensity(DEFAULT_SIZE), MIDlet.scaleDensity(DEFAULT_SIZE), null);
	}

	/** The icon in the size of its file. */
	public static Image loadPlain(String name) {
		return load(name, 0, 0, null);
	}

	public static Image loadStyled(Category category, shared.onyx.app.IconStyle style, String name) {
		return load(name, MIDlet.scaleDensity(DIALOG_SIZE), MIDlet.scaleDensity(DIALOG_SIZE), null);
	}

	public static Image load(Kind kind, shared.onyx.app.IconPaths paths, String name) {
		return load(name);
	}

	public static Image load(Size size, shared.onyx.app.IconKind kind, String name) {
		return load(name);
	}

	public static Image load(Format format, IconSize size, String name) {
		return load(name, MIDlet.scaleDensity(size.dp), MIDlet.scaleDensity(size.dp), null);
	}

	/** The style's size where it sets one, else the given size. */
	public static Image load(IconStyle style, IconSize size, String name) {
		int w = style.width > 0 ? style.width : MIDlet.scaleDensity(size.dp);
		int h = style.height > 0 ? style.height : MIDlet.scaleDensity(size.dp);
		return load(name, w, h, style.caption);
	}

	/**
	 * Loads name scaled into w x h (0: unscaled), keeping its aspect; with a caption the icon takes
	 * the upper part and the caption is written below it.
	 */
	private static Image load(String name, int w, int h, String caption) {
		if (name == null) {
			return null;
		}
		String key = name + "/" + w + "x" + h + "/" + caption;
		Image icon = cache.get(key);
		if (icon != null) {
			return icon;
		}
		Context context = MIDlet.getActivityContext();
		if (context == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		String file = "icons/" + (dot > 0 ? name.substring(0, dot) : name) + ".png";
		Bitmap bitmap;
		try {
			InputStream in = context.getAssets().open(file);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.logError("Icon " + name + " fehlt");
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		if (w > 0 && h > 0) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			int textSize = caption != null ? Math.max(8, h / 5) : 0;
			int room = h - (caption != null ? textSize + 2 : 0);
			float scale = Math.min((float) w / bitmap.getWidth(), (float) room / bitmap.getHeight());
			int bw = Math.max(1, (int) (bitmap.getWidth() * scale));
			int bh = Math.max(1, (int) (bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bw, bh, true);
			if (caption == null) {
				bitmap = scaled;
			} else {
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawBitmap(scaled, (w - bw) / 2f, (room - bh) / 2f, paint);
				paint.setColor(Color.BLACK);
				paint.setTextSize(textSize);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(caption, w / 2f, h - 2, paint);
			}
		}
		icon = new Image(bitmap);
		cache.put(key, icon);
		return icon;
	}
}
