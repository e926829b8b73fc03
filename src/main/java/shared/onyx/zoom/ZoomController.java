package shared.onyx.zoom;

import javax.microedition.a.Canvas;
import javax.microedition.ui.Graphics;

/**
 * The zoom control drawn over the map: a bar at the right edge with "+" at the top, "-" at the
 * bottom and one step per zoom level between them. Presses and drags on the bar set the level;
 * the keys UP/DOWN zoom, FIRE closes.
 */
public abstract class ZoomController {
	protected final ZoomModel model;
	private boolean visible;
	private boolean fullscreen;
	private int width;
	private int height;

	protected ZoomController(ZoomModel model) {
		this.model = model;
		width = model.getWidth();
		height = model.getHeight();
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		model.setSize(width, height);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/** Whether the control covers the whole map (then the map's own layers are not drawn). */
	public boolean isFullscreen() {
		return fullscreen;
	}

	// ---- geometry of the bar ----

	private int barWidth() {
		return Math.max(24, Math.min(width, height) / 8);
	}

	private int barX() {
		return width - barWidth() - barWidth() / 3;
	}

	private int barTop() {
		return height / 5;
	}

	private int barHeight() {
		return height * 3 / 5;
	}

	/** Height of the "+" and "-" buttons. */
	private int buttonHeight() {
		return barWidth();
	}

	public boolean contains(int x, int y) {
		return visible && x >= barX() && x < barX() + barWidth() && y >= barTop() && y < barTop() + barHeight();
	}

	/** The level at the height y of the bar. */
	private int levelAt(int y) {
		int top = barTop() + buttonHeight();
		int span = Math.max(1, barHeight() - 2 * buttonHeight());
		int steps = ZoomModel.MAX - ZoomModel.MIN;
		int fromTop = Math.max(0, Math.min(span, y - top));
		return ZoomModel.MAX - Math.round(fromTop * steps / (float) span);
	}

	public void handlePress(int x, int y) {
		if (!contains(x, y))
			return;
		if (y < barTop() + buttonHeight())
			model.zoomIn();
		else if (y >= barTop() + barHeight() - buttonHeight())
			model.zoomOut();
		else
			model.setLevel(levelAt(y));
	}

	/** A drag on the bar sets the level; false when the drag did not start on the bar. */
	public boolean handleDrag(int x, int y, int pressX, int pressY) {
		if (!visible || !contains(pressX, pressY))
			return false;
		model.setLevel(levelAt(y));
		return true;
	}

	/** @return -1 while the control stays open, 0 when it is done (FIRE) */
	public int handleKey(int gameAction, int keyCode) {
		switch (gameAction) {
		case Canvas.UP:
			model.zoomIn();
			return -1;
		case Canvas.DOWN:
			model.zoomOut();
			return -1;
		case Canvas.FIRE:
			return 0;
		default:
			return -1;
		}
	}

	public void paint(Graphics g) {
		if (!visible)
			return;
		int x = barX(), top = barTop(), w = barWidth(), h = barHeight(), bh = buttonHeight();
		g.setColor(0xC0FFFFFF);
		g.fillRect(x, top, w, h);
		g.setColor(0xFF144283);
		g.drawRect(x, top, w, h);
		g.drawLine(x, top + bh, x + w, top + bh);
		g.drawLine(x, top + h - bh, x + w, top + h - bh);
		g.setFontSize(bh * 0.8f);
		g.drawString("+", x + w / 2, top + bh / 2, Graphics.HCENTER | Graphics.VCENTER);
		g.drawString("-", x + w / 2, top + h - bh / 2, Graphics.HCENTER | Graphics.VCENTER);
		int span = h - 2 * bh;
		int steps = ZoomModel.MAX - ZoomModel.MIN;
		int level = model.getLevel();
		for (int l = ZoomModel.MIN; l <= ZoomModel.MAX; l++) {
			int y = top + bh + (ZoomModel.MAX - l) * span / steps;
			g.setColor(l == level ? 0xFFE65100 : 0xFF144283);
			int r = l == level ? w / 3 : w / 6;
			g.fillArc(x + w / 2 - r, y - r, 2 * r, 2 * r, 0, 360);
		}
	}
}
