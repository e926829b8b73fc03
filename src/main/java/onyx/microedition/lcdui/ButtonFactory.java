/*
 * Builds white-text buttons on a solid background, with an optional icon at the left, sized to
 * share a LinearLayout row.
 */
package onyx.microedition.lcdui;

import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.ButtonBackground;
import javax.microedition.ui.Image;
import javax.microedition.ui.Command;

/** Makes the app's buttons. */
public class ButtonFactory {
	/**
	 * ARGB with a full alpha byte, so the background is opaque.
	 */
	public static final int COLOR = 0xff1e5aa8;

	/** A button labelled with the command label of the id (see o.getLabelId), with an optional icon. */
	public static Button create(int labelId, Image icon) {
		return create(Command.labelOf(labelId), icon);
	}

	public static Button create(String label, Image icon) {
		Button b = new Button(MIDlet.getActivityContext());
		b.setText(label);
		b.setTextColor(0xffffffff);
		b.setAllCaps(false);
		b.setBackgroundDrawable(ButtonBackground.forColor(COLOR));
		if (icon != null && icon.bitmap != null)
			b.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(b.getResources(), icon.bitmap), null, null, null);
		// Zero width with weight 1: buttons in one horizontal row split its width equally.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		// 2 density-scaled units on each side.
		int m = MIDlet.scaleDensity(2);
		lp.setMargins(m, m, m, m);
		b.setLayoutParams(lp);
		return b;
	}
}
