package shared.onyx.microedition.lcdui;

import android.view.MotionEvent;

/** Told when the user touches the widget row. */
public interface WidgetSystemTouchListener {
	void onWidgetSystemTouched(MotionEvent event);
}
