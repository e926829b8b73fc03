/*
 * Adds a main-menu entry at init whose action opens an AppCommandView over every action the host
 * has registered, and dispose clears the static host and instance. Identity rests on the constant
 * name, so toString, equals and hashCode agree for all instances.
 */
package fendelor.commands;

import shared.onyx.app.Log;
import shared.onyx.lang.StringTable;
import shared.onyx.menu.MenuAction;
import shared.onyx.menu.MenuItem;

import fendelor.apps.common.AppCommandView;
import shared.onyx.app.AppHost;

public class AppCommands  {

	private static AppHost app;

	private static AppCommands instance;

	public static void init(AppHost pApp) {
		app = pApp;
		instance = new AppCommands();
		app.getMenus().getMainMenu().addItem(new MenuItem(StringTable.appCommandsTitle, null,
				new MenuAction() {
					@Override
					public void perform(Object pObj) {
						instance.openCommands();
					}
				}), true);
	}

	public static void dispose(AppHost pApp) {    
		app = null;
		instance = null;
	}

	private AppCommands() {
		initialize();
	}

	private void openCommands() {
		try {
			AppCommandView f = new AppCommandView(
						app.getActions().getAll(), false);
			f.open();
		} catch (Exception ex) {
			Log.logErrorDetail("", ex);
			ex.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		return getName();
	}

	@Override
	public boolean equals(Object pO1) {
		// Compares toString values, so any object whose toString is "AppCommands" counts as equal,
		// and null gives false.
		return (pO1 != null) ? toString().equals(pO1.toString()) : false;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	public static String getName() {
		return "AppCommands";
	}

	private void initialize() {
	}

}
