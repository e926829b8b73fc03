package fendelor.dialogs;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;

import app.map.MapIconCache;
import app.map.MapRenderSettings;

/**
 * An item of the map's button bar: an icon (or its label) in a square cell. Selected items and
 * flag 2 (on) / 64 (paused) are drawn in their own colours; disabled items grey.
 */
public abstract class BarItem {
	protected final int id;
	protected String icon;
	protected String label;
	private boolean selected, enabled = true;
	private int flags;
	int x, y, w, h;

	protected BarItem(int id, String icon, String label) {
		this.id = id;
		this.icon = icon;
		this.label = label;
	}

	public int getId() {
		return id;
	}

	public void setSelected(boolean s) {
		selected = s;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setEnabled(boolean e) {
		enabled = e;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setFlag(int f) {
		flags |= f;
	}

	public void clearFlag(int f) {
		flags &= ~f;
	}

	public boolean hasFlag(int f) {
		return (flags & f) != 0;
	}

	public boolean contains(int px, int py) {
		return w > 0 && px >= x && px < x + w && py >= y && py < y + h;
	}

	/** The item's own action; true when it handled the click. */
	public boolean onClick() {
		return false;
	}

	public static int cellSize() {
		return Math.max(32, 48 * MapRenderSettings.density / 160);
	}

	public void paint(Graphics g) {
		int bg = !isEnabled() ? 0xC0A0A0A0 : hasFlag(64) ? 0xE0FF9900 : hasFlag(2) ? 0xE040A040 : selected ? 0xE04080C0 : 0xD0303030;
		g.setColor(bg);
		g.fillRect(x + 2, y + 2, w - 4, h - 4);
		Image img = icon != null ? MapIconCache.get(icon) : null;
		if (img != null) {
			g.drawImage(img, x + 6, y + 6, w - 12, h - 12);
		} else if (label != null) {
			g.setColor(0xFFFFFFFF);
			g.setFontSize(h / 4f);
			g.drawString(label, x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
