package fendelor.dialogs;

/**
 * A button drawn with an icon, and another icon while it is selected when it toggles.
 */
public class ImageButton extends Button {
	private final String normalIcon, selectedIcon;
	private final boolean toggle;

	public ImageButton(int id, String icon, String selectedIcon, boolean toggle, Object tag, boolean selected) {
		super(id, icon, null, tag);
		this.normalIcon = icon;
		this.selectedIcon = selectedIcon;
		this.toggle = toggle;
		setSelected(selected);
	}

	@Override
	public void setSelected(boolean s) {
		super.setSelected(s);
		super.icon = s && selectedIcon != null ? selectedIcon : normalIcon;
	}

	@Override
	public boolean onClick() {
		if (toggle) {
			setSelected(!isSelected());
		}
		return false;
	}
}
