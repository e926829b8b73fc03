/*
 * Builds a density-scaled 24-unit check box drawable from rounded boxes. Unchecked, it is a white
 * box with a blue frame. Checked, it is a green box with a small white box layered at its centre.
 */
package javax.microedition.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import javax.microedition.midlet.MIDlet;

/** Drawables of the app's own widgets. */
public class Drawables {
	/** Check box: an empty white box, filled green (with a white inner mark) when checked. */
	public static Drawable checkBox() {
		int size = MIDlet.scaleDensity(24);
		StateListDrawable d = new StateListDrawable();
		// The checked entry must precede the empty set, which matches every state.
		d.addState(new int[] { android.R.attr.state_checked }, checked(size));
		d.addState(new int[0], box(size, 0xffffffff, 0xff144283));
		return d;
	}

	private static GradientDrawable box(int size, int fill, int frame) {
		GradientDrawable g = new GradientDrawable();
		g.setSize(size, size);
		g.setColor(fill);
		g.setCornerRadius(size / 6f);
		// The frame is a twelfth of the size but at least 2 px; corners round by a sixth.
		g.setStroke(Math.max(2, size / 12), frame);
		return g;
	}

	private static Drawable checked(int size) {
		LayerDrawable l = new LayerDrawable(new Drawable[] { box(size, 0xff2e7d32, 0xff144283), box(size / 3, 0xffffffff, 0xffffffff) });
		int inset = size / 3;
		// Insetting the second layer by a third on each side centres it; for size 72 the inner box
		// spans 24 to 48.
		l.setLayerInset(1, inset, inset, inset, inset);
		return l;
	}
}
