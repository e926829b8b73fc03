package shared.onyx.microedition.lcdui;

import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;

import fendelor.rating.Settings;

/**
 * Saves the states of items (check boxes: on/off, choice groups: the selected index) in the
 * settings under a key, and restores them in the same order.
 */
public class StateStore {
	public static void save(String key, Object[] items) {
		StringBuilder b = new StringBuilder();
		for (Object item : items) {
			if (b.length() > 0)
				b.append(',');
			if (item instanceof javax.microedition.ui.widget.ItemBase)
				b.append(((javax.microedition.ui.widget.ItemBase) item).isChecked() ? '1' : '0');
			else if (item instanceof ChoiceGroup)
				b.append(((ChoiceGroup) item).getSelectedIndex());
			else
				b.append('-');
		}
		Settings.getInstance().put(key, b.toString());
	}

	/** Restores the states; false when nothing (or something else) was saved under the key. */
	public static boolean load(String key, Object[] items) {
		String s = Settings.getInstance().get(key);
		if (s == null || s.length() == 0)
			return false;
		String[] parts = s.split(",");
		if (parts.length != items.length)
			return false;
		try {
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof javax.microedition.ui.widget.ItemBase)
					((javax.microedition.ui.widget.ItemBase) items[i]).setChecked("1".equals(parts[i]));
				else if (items[i] instanceof ChoiceGroup) {
					int index = Integer.parseInt(parts[i]);
					if (index >= 0 && index < ((ChoiceGroup) items[i]).size())
						((ChoiceGroup) items[i]).setSelectedIndex(index, true);
				}
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	public static void saveState(String key, Object[] items) {
		save(key, items);
	}

	public static boolean restoreState(String key, Object[] items) {
		return load(key, items);
	}
}
