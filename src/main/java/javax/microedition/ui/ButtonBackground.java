/*
 * Builds a state-list button background from rounded, framed shapes. It is grey when disabled, a
 * darkened colour while pressed and the given colour otherwise, and each shape's frame is a darker
 * shade of its own fill.
 */
package javax.microedition.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import javax.microedition.midlet.MIDlet;

/** Button background in a given colour, darker while pressed and grey when disabled. */
public class ButtonBackground {
	public static Drawable forColor(int color) {
		StateListDrawable d = new StateListDrawable();
		// A StateListDrawable uses the first entry that matches, so the disabled entry comes first
		// and the empty state set, which matches everything, comes last.
		d.addState(new int[] { -android.R.attr.state_enabled }, shape(0xffbdbdbd));
		d.addState(new int[] { android.R.attr.state_pressed }, shape(darker(color)));
		d.addState(new int[0], shape(color));
		return d;
	}

	private static int darker(int c) {
		// Scales each RGB channel by 3/4 and keeps alpha; 0xff80c040 gives 0xff609030.
		return (c & 0xff000000) | (((c >> 16) & 0xff) * 3 / 4) << 16 | (((c >> 8) & 0xff) * 3 / 4) << 8 | ((c & 0xff) * 3 / 4);
	}

	private static GradientDrawable shape(int color) {
		GradientDrawable g = new GradientDrawable();
		g.setColor(color);
		g.setCornerRadius(MIDlet.scaleDensity(4));
		g.setStroke(Math.max(1, MIDlet.scaleDensity(1)), darker(color));
		return g;
	}
}
