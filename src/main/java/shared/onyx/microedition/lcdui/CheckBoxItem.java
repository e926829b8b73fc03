package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Item;

/**
 * Check box with a title (also a selectable entry of a multiple-choice list) (the app's item over the widget check box). Subclasses hear of each
 * change through onStateChanged(), onStateChanged(item) or onCheckedChanged(checked).
 */
public class CheckBoxItem extends javax.microedition.ui.widget.CheckBoxItem {
	/** Whatever the caller keeps with the check box. */
	public Object data;
	/** The value the check box stands for (given to the constructor). */
	public final Object value;

	public CheckBoxItem(String title) {
		this(title, null, false);
	}

	public CheckBoxItem(String title, boolean checked) {
		this(title, null, false);
		setChecked(checked);
	}

	/**
	 * @param data whatever the caller keeps with the check box
	 * @param vertical the layout of the item (see the base class); the box starts unchecked
	 */
	public CheckBoxItem(String title, Object data, boolean vertical) {
		super(title, vertical);
		this.data = data;
		this.value = data;
	}

	/** A check box standing for the value. */
	public CheckBoxItem(String title, Object value) {
		this(title, value, false);
	}

	public boolean isSelected() {
		return isChecked();
	}

	public void setSelected(boolean selected) {
		setChecked(selected);
	}

	/** Sets the title (the item has one entry, index 0). */
	public void setLabel(int index, String title, javax.microedition.ui.Image icon) {
		setLabel(title);
	}

	@Override
	protected void onToggled() {
		onStateChanged();
		onStateChanged(this);
		onCheckedChanged(isChecked());
	}

	protected void onStateChanged() {
	}

	public void onStateChanged(Item item) {
	}

	protected void onCheckedChanged(boolean checked) {
	}
}
