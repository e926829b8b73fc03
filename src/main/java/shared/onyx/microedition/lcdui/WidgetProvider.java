package shared.onyx.microedition.lcdui;

/** A screen that can be shown as a widget. */
public interface WidgetProvider {
	String getWidgetId();

	/** The widget, or null when not shown as one. */
	Widget getWidget();

	VisualisationMode getVisualisationMode();
}
