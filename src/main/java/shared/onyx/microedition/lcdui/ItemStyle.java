package shared.onyx.microedition.lcdui;

/** Colours of an item (ARGB); 0 = the default. The item applies them when refreshed. */
public class ItemStyle {
	private int background;
	private int foreground;

	public void setBackground(int argb) {
		background = argb;
	}

	public int getBackground() {
		return background;
	}

	public void setForeground(int argb) {
		foreground = argb;
	}

	public int getForeground() {
		return foreground;
	}
}
