package fendelor.ui;

import fendelor.dialogs.Button;

/**
 * A toolbar button that runs an app command (its tag).
 */
public class CommandButton extends Button {
	private int minWidth, minHeight;

	public CommandButton(int id, String label, String icon, boolean showLabel, Object command, boolean enabled) {
		super(id, icon, showLabel ? label : null, command);
		setEnabled(enabled);
	}

	/** The cell is at least this big. */
	public void setMinSize(int width, int height) {
		minWidth = width;
		minHeight = height;
	}

	/** A button without an icon shows its label, so it is as wide as that. */
	public int getMinWidth() {
		if (label != null && (icon == null || app.map.MapIconCache.get(icon) == null)) {
			return Math.max(minWidth, (int) (label.length() * cellSize() / 4f * 0.6f) + 12);
		}
		return minWidth;
	}
}
