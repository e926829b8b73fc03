package fendelor.menu.dialog;

/**
 * A row of a list dialog that is only a title (no icon); the first one also titles the dialog.
 */
public class MenuTitle extends MenuItem {
	public MenuTitle(String title) {
		super(title, null);
	}
}
