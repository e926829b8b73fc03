package shared.onyx.microedition.lcdui;

/** How a screen is shown: as a dialog, or as a page of the widget row. */
public enum VisualisationMode {
	DIALOG, WIDGET;

	public boolean matches(VisualisationMode mode) {
		return this == mode;
	}
}
