package fendelor.controls;

import shared.onyx.zoom.ZoomController;

import fendelor.apps.common.PanelView;
import fendelor.dialogs.Screen;

/**
 * The controls panel of devices that have one (Platform.hasControlsPanel): it keeps the map's
 * zoom controls shown.
 */
public class ControlsPanel implements PanelView {
	private final ZoomController zoom;
	private boolean shown;

	public ControlsPanel(ZoomController zoom) {
		this.zoom = zoom;
	}

	@Override
	public void show() {
		shown = true;
		update();
	}

	@Override
	public void hide() {
		shown = false;
	}

	@Override
	public boolean isShown() {
		return shown;
	}

	@Override
	public void update() {
		if (shown && !zoom.isVisible()) {
			zoom.setVisible(true);
		}
		if (Screen.getCanvas() != null) {
			Screen.getCanvas().repaint();
		}
	}
}
