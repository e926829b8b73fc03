/*
 * Light-grey horizontal bar whose update rebuilds, on the UI thread, one square per child of a
 * widget row. Each square shows the page's icon when it is a WidgetView whose icon name loads,
 * otherwise a bullet dot. The square whose PageWidget id equals currentId gets a blue background.
 */
package javax.microedition.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

import fendelor.rating.IconLoader;
import onyx.microedition.lcdui.PageWidget;
import shared.onyx.microedition.lcdui.WidgetView;

/** Bar with one icon (or dot) per widget page; the current page is highlighted. */
public class IconPageView extends LinearLayout {
	public IconPageView() {
		super(MIDlet.getActivityContext());
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xffdddddd);
	}

	/** Shows the pages of the row; the one with currentId is highlighted. */
	public void update(final LinearLayout row, final String currentId) {
		// It removes and adds views, so the work is posted to the UI thread.
		TaskRunner.instance.runOnUiThread(new Runnable() {
			public void run() {
				removeAllViews();
				// Uses WidgetScreen's configured height when positive, else 20 density-scaled
				// units.
				int size = WidgetScreen.iconPageHeight > 0 ? WidgetScreen.iconPageHeight : MIDlet.scaleDensity(20);
				for (int i = 0; i < row.getChildCount(); i++) {
					View page = row.getChildAt(i);
					// Pages that are not PageWidgets have no id and are never highlighted.
					String id = page instanceof PageWidget ? ((PageWidget) page).getWidgetId() : null;
					String iconName = page instanceof WidgetView ? ((WidgetView) page).getIconName() : null;
					Image icon = iconName != null ? IconLoader.load(iconName) : null;
					View v;
					if (icon != null) {
						ImageView iv = new ImageView(getContext());
						iv.setImageBitmap(icon.bitmap);
						v = iv;
					} else {
						TextView dot = new TextView(getContext());
						dot.setText("\u25cf");
						dot.setGravity(Gravity.CENTER);
						v = dot;
					}
					boolean current = id != null && id.equals(currentId);
					// Other squares get a fully transparent background, showing the bar's grey.
					v.setBackgroundColor(current ? 0xff144283 : 0x00000000);
					addView(v, new LayoutParams(size, size));
				}
			}
		});
	}
}
