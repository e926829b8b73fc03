package fendelor.core;

import javax.microedition.ui.Image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import shared.onyx.app.IconType;
import shared.onyx.app.Log;
import shared.onyx.app.Notifier;
import shared.onyx.app.NotifyType;

import fendelor.dialogs.Dialogs;

/** Notifications of the app: icons for them and the default notifier (a message dialog). */
public final class Notifications {

	/** Logs the text and shows it in a notice dialog. */
	public static final Notifier DEFAULT = new Notifier() {
		public void notify(NotifyType type, String text) {
			Log.logInfo(type + ": " + text, 16);
			if (type == NotifyType.INFO)
				Dialogs.showNotification(null, text);
			else
				Dialogs.showWarning(null, text);
		}
	};

	private Notifications() {
	}

	/**
	 * A round icon in the colour of the type (blue info, orange warning, red error) with the first
	 * letter of the text; 24 or 48 pixels.
	 */
	public static Image createIcon(NotifyType type, IconType iconType, String text) {
		int size = iconType == IconType.LARGE ? 48 : 24;
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(type == NotifyType.ERROR ? 0xFFD32F2F : type == NotifyType.WARNING ? 0xFFF57C00 : 0xFF1976D2);
		c.drawCircle(size / 2f, size / 2f, size / 2f, p);
		if (text != null && text.length() > 0) {
			p.setColor(Color.WHITE);
			p.setTextSize(size * 0.6f);
			p.setTextAlign(Paint.Align.CENTER);
			c.drawText(text.substring(0, 1).toUpperCase(), size / 2f, size * 0.72f, p);
		}
		return new Image(b);
	}
}
