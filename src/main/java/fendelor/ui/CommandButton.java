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

	public int getMinWidth() {
		return minWidth;
	}

	public int getMinHeight() {
		return minHeight;
	}
}
