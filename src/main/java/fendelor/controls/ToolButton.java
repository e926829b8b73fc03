package fendelor.controls;

import fendelor.dialogs.Button;

/**
 * A toolbar button of the map: icon, label and whether it toggles its selection on a click.
 */
public class ToolButton extends Button {
	private final boolean toggle;
	private final int size;

	public ToolButton(int id, String icon, String label, int size, boolean toggle) {
		super(id, icon, label, null);
		this.size = size;
		this.toggle = toggle;
	}

	@Override
	public boolean onClick() {
		if (toggle) {
			setSelected(!isSelected());
		}
		return false;
	}
}
