package fendelor.rating;

import shared.onyx.menu.Page;

import fendelor.dialogs.PropertiesMenu;

/**
 * The start page of the main menu: the settings menu with its groups.
 */
public class StartPage {
	public static Page create() {
		PropertiesMenu menu = new PropertiesMenu();
		menu.refreshItems();
		return menu;
	}
}
