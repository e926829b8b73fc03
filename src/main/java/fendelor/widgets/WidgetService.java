package fendelor.widgets;

import javax.microedition.ui.WidgetScreen;
import javax.microedition.ui.Display;
import javax.microedition.ui.Displayable;

import shared.onyx.microedition.lcdui.WidgetEvent;
import shared.onyx.microedition.lcdui.WidgetView;

/**
 * Shows widgets in the widget row of the main screen. The main screen registers itself with
 * init(screen, host) when it is built.
 */
public class WidgetService {
	private static WidgetService instance;

	private final WidgetScreen screen;
	private final Displayable host;

	private WidgetService(WidgetScreen screen, Displayable host) {
		this.screen = screen;
		this.host = host;
	}

	/** @param host the displayable whose view holds the widget screen */
	public static void init(WidgetScreen screen, Displayable host) {
		instance = new WidgetService(screen, host);
		// the view mode the user left (10: the stored one, widgets only coming back with the map)
		screen.switchMode(10);
	}

	/** null until the main screen has registered. */
	public static WidgetService getInstance() {
		return instance;
	}

	public static void release() {
		instance = null;
	}

	public WidgetScreen getScreen() {
		return screen;
	}

	/** Whether widgets are in view (the widget row is shown and holds a widget). */
	public boolean isVisible() {
		return screen.getCurrentWidgetMode() != 0 && screen.getWidgetSize() > 0;
	}

	/** Shows the widget as the current page of the widget row, with the main screen in front. */
	public void show(WidgetView widget) {
		boolean added = !screen.containsWidget(widget);
		screen.addWidget(widget, true);
		if (screen.getCurrentWidgetMode() != widget.getMode())
			screen.switchMode(widget.getMode());
		Display d = Display.active;
		if (d != null && host != null && d.getCurrent() != host)
			d.setCurrent(host);
		if (added)
			widget.onEvent(WidgetEvent.SHOWN);
	}

	/** Removes the widget from the widget row. */
	public void hide(WidgetView widget) {
		if (!screen.containsWidget(widget))
			return;
		screen.removeWidget(widget);
		widget.onEvent(WidgetEvent.HIDDEN);
	}
}
