package fendelor.apps.common;

/** The main map screen as the app sees it (the map controller). */
public interface MapHost {
	void repaint();

	boolean isVisible();

	/** Back to the map's normal view (following the position, no overview). */
	void resetView();
}
