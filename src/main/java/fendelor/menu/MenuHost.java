package fendelor.menu;

import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.Page;
import shared.onyx.menu.PageHost;

import fendelor.dialogs.App;
import fendelor.dialogs.DisplayManager;

/**
 * Host of the main menu's pages: a page is built from its own menu entry and shown as a screen.
 */
class MenuHost implements PageHost {
	public MenuEntry getPageSource(MenuEntry page) {
		return page;
	}

	public void showPage(Page page) {
		DisplayManager display = App.getDisplay();
		if (display != null) {
			// built anew: items that modules added to its app menu since are listed too
			page.commit();
			display.show(page);
		}
	}
}
