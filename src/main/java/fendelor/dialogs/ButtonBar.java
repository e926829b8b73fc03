package fendelor.dialogs;

import javax.microedition.ui.Graphics;

import shared.onyx.app.StringList;

import fendelor.ui.ButtonPanel;
import fendelor.ui.CommandButton;

/**
 * The map's button bar: a row of fixed items followed by the buttons of its primary panels; a
 * drag down on the bar opens a second row with the secondary panels. It lies at the top of the
 * canvas, or at the bottom when its alignment says BOTTOM.
 */
public class ButtonBar {
	public static final int DEFAULT_LAYOUT = 0;

	private final BarItem[] fixed;
	private final StringList<ButtonPanel> panels = new StringList<ButtonPanel>();
	private boolean visible = true, expanded;
	private int alignment = Graphics.TOP | Graphics.LEFT;
	private int width, height;
	private int dragStartY = -1;

	public ButtonBar(BarItem[] items, int layout) {
		this.fixed = items != null ? items : new BarItem[0];
	}

	public void addPanel(ButtonPanel panel) {
		panels.add(panel);
		refresh();
	}

	/** Lays the items out again (after the panels changed). */
	public void refresh() {
		int cell = BarItem.cellSize();
		int top = (alignment & Graphics.BOTTOM) != 0 ? height - getHeight() : 0;
		int x = 0;
		for (BarItem it : fixed) {
			place(it, x, top, cell);
			x += cell;
		}
		for (ButtonPanel p : panels) {
			for (CommandButton b : p.getButtons()) {
				if (p.isActive() && p.getKind() == ButtonPanel.PRIMARY) {
					int w = Math.max(cell, b.getMinWidth());
					place(b, x, top, w);
					x += w;
				} else {
					((BarItem) b).w = 0;
				}
			}
		}
		x = 0;
		for (ButtonPanel p : panels) {
			for (CommandButton b : p.getButtons()) {
				if (expanded && p.isActive() && p.getKind() == ButtonPanel.SECONDARY) {
					place(b, x, top + ((alignment & Graphics.BOTTOM) != 0 ? -cell : cell), cell);
					x += cell;
				}
			}
		}
	}

	private static void place(BarItem it, int x, int y, int w) {
		it.x = x;
		it.y = y;
		it.w = w;
		it.h = BarItem.cellSize();
	}

	private StringList<BarItem> items() {
		StringList<BarItem> l = new StringList<BarItem>();
		for (BarItem it : fixed) l.add(it);
		for (ButtonPanel p : panels) l.addAll(p.getButtons());
		return l;
	}

	private BarItem itemAt(int x, int y) {
		if (!visible) return null;
		for (BarItem it : items()) {
			if (it.contains(x, y)) return it;
		}
		return null;
	}

	private ButtonPanel panelOf(BarItem it) {
		for (ButtonPanel p : panels) {
			if (p.getButtons().contains(it)) return p;
		}
		return null;
	}

	/** Clicks the item at x, y; true when an item was there. */
	public boolean handlePress(int x, int y) {
		dragStartY = isInside(x, y) ? y : -1;
		BarItem it = itemAt(x, y);
		if (it == null) {
			return false;
		}
		if (it.isEnabled()) {
			ButtonPanel p = panelOf(it);
			if (p != null) {
				p.click((Button) it);
			} else if (!it.onClick()) {
				onButtonClicked(it);
			}
		}
		return true;
	}

	/** A long press on a button; true when a button was there. */
	public boolean handleLongPress(int x, int y) {
		BarItem it = itemAt(x, y);
		if (it instanceof Button) {
			((Button) it).onLongPress();
			return true;
		}
		return false;
	}

	/** A drag that started on the bar opens (down) or closes (up) the second row. */
	public boolean handleDrag(int x, int y) {
		if (dragStartY < 0) {
			return false;
		}
		boolean down = (alignment & Graphics.BOTTOM) != 0 ? y < dragStartY : y > dragStartY;
		if (Math.abs(y - dragStartY) > BarItem.cellSize() / 2 && down != expanded) {
			expanded = down;
			refresh();
		}
		return true;
	}

	/** Handles a click on a fixed item (those without own action). */
	public int onButtonClicked(BarItem item) {
		return 0;
	}

	public boolean hitTest(int x, int y) {
		return itemAt(x, y) != null;
	}

	/** True when x, y lies on the bar's rows. */
	public boolean isInside(int x, int y) {
		if (!visible) return false;
		int top = (alignment & Graphics.BOTTOM) != 0 ? height - getHeight() : 0;
		return y >= top && y < top + getHeight() && x >= 0 && x < width;
	}

	public void collapse() {
		if (expanded) {
			expanded = false;
			refresh();
		}
	}

	/** Closes the second row and unselects every item. */
	public void reset() {
		for (BarItem it : items()) it.setSelected(false);
		expanded = false;
		refresh();
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean isVisible() {
		return visible;
	}

	public int getHeight() {
		return visible ? BarItem.cellSize() * (expanded ? 2 : 1) : 0;
	}

	public void setAlignment(int a) {
		alignment = a;
		refresh();
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
		refresh();
	}

	public void paint(Graphics g) {
		if (!visible) {
			return;
		}
		refresh();
		int top = (alignment & Graphics.BOTTOM) != 0 ? height - getHeight() : 0;
		g.setColor(0x80000000);
		g.fillRect(0, top, width, getHeight());
		for (BarItem it : items()) {
			if (it.w > 0) it.paint(g);
		}
	}
}
