package shared.onyx.menu;

/**
 * The app menus modules add items to: the main menu (on the home page "MENU"), the tools menu (on
 * the page "SPEICHERN") and the map menu (on the page "TRACK").
 */
public class Menus {
	private static Menus instance;

	private final Menu main = new Menu("MENU");
	private final Menu tools = new Menu("SPEICHERN");
	private final Menu map = new Menu("TRACK");

	public static synchronized Menus getInstance() {
		if (instance == null)
			instance = new Menus();
		return instance;
	}

	/** The app ends: the modules add their items again at the next start. */
	public static synchronized void release() {
		instance = null;
	}

	public Menu getMainMenu() {
		return main;
	}

	public Menu getToolsMenu() {
		return tools;
	}

	public Menu getMapMenu() {
		return map;
	}

	/** The menu shown on the page with the title, or null. */
	Menu forPage(String pageTitle) {
		for (Menu m : new Menu[] { main, tools, map })
			if (m.getPageTitle().equals(pageTitle))
				return m;
		return null;
	}
}
