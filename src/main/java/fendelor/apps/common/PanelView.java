package fendelor.apps.common;

/**
 * A panel of controls beside the map.
 */
public interface PanelView {
	void show();

	void hide();

	boolean isShown();

	/** Brings the panel up to date. */
	void update();
}
