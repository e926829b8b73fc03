package app.map;

import javax.microedition.ui.Graphics;

/**
 * Shows how far the map is turned while it is turned (angle neither 0 nor 360); a tap on it turns
 * the map back to north.
 */
public class RotationLayer {
	private int angle = 360;
	private int alignment = Graphics.TOP | Graphics.RIGHT;
	private int width, height;

	public void setAngle(int a) {
		angle = a;
	}

	private boolean turned() {
		return angle % 360 != 0;
	}

	private int size() {
		return Math.max(32, 44 * MapRenderSettings.density / 160);
	}

	private int left() {
		return (alignment & Graphics.LEFT) != 0 ? 8 : width - size() - 8;
	}

	private int top() {
		return height / 3;
	}

	public void setAlignment(int a) {
		alignment = a;
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public boolean contains(int x, int y) {
		return turned() && x >= left() && x < left() + size() && y >= top() && y < top() + size();
	}

	public void paint(Graphics g) {
		if (!turned()) {
			return;
		}
		int s = size(), x = left(), y = top();
		g.setColor(0xC0FFFFFF);
		g.fillRect(x, y, s, s);
		g.setColor(0xFF000000);
		g.drawArc(x + 4, y + 4, s - 8, s - 8, 90, -(360 - angle % 360));
		g.setFontSize(s / 3f);
		g.drawString((360 - angle % 360) + "°", x + s / 2, y + s / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
}
