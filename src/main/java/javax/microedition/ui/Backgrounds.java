package javax.microedition.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import javax.microedition.midlet.MIDlet;

/** Backgrounds of input widgets: a light box with a blue frame when enabled, grey when disabled. */
public class Backgrounds {
	public static Drawable forState(boolean enabled) {
		GradientDrawable d = new GradientDrawable();
		d.setCornerRadius(MIDlet.scaleDensity(4));
		d.setColor(enabled ? 0xfff4f8ff : 0xffe0e0e0);
		d.setStroke(Math.max(1, MIDlet.scaleDensity(1)), enabled ? 0xff144283 : 0xff9e9e9e);
		return d;
	}
}
