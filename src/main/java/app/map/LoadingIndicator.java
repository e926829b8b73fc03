package app.map;

import javax.microedition.ui.Graphics;

/**
 * The spinner drawn while a map loads: a quarter arc that turns with the time.
 */
public class LoadingIndicator {
	/**
	 * @param style 0 on the map (dark), 1 light
	 * @param size size factor (1 = 48 dp)
	 */
	public static void draw(Graphics g, int cx, int cy, int style, int size) {
		int r = Math.max(16, 24 * MapRenderSettings.density / 160) * Math.max(1, size);
		int start = (int) (System.currentTimeMillis() / 4 % 360);
		g.setColor(style == 0 ? 0xC0000000 : 0xC0FFFFFF);
		g.drawArc(cx - r, cy - r, 2 * r, 2 * r, start, 270);
	}
}
