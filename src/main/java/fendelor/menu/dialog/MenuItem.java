package fendelor.menu.dialog;

import javax.microedition.ui.Image;

import shared.onyx.microedition.lcdui.ListEntry;

/**
 * A row of a list dialog.
 */
public class MenuItem extends ListEntry {
	public MenuItem(String label, Image icon) {
		super(label, icon);
	}
}
