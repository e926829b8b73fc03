package shared.onyx.zoom;

/** The zoom control of the map screen. */
public class ZoomPanel extends ZoomController {
	public ZoomPanel(ZoomModel model) {
		super(model);
	}
}
