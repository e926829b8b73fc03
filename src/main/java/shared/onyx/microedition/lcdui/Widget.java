package shared.onyx.microedition.lcdui;

/** Something shown as a page of the widget row of the main screen. */
public interface Widget {
	void show();

	void hide();

	/** View mode of the widget row while the widget is in it (1 or 2), or 0 when it is not shown. */
	int getVisibleMode();
}
