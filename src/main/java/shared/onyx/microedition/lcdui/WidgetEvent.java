package shared.onyx.microedition.lcdui;

/** What happened to a widget. */
public enum WidgetEvent {
	SHOWN, HIDDEN
}
