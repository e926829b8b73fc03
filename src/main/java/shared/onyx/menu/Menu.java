package shared.onyx.menu;

import java.util.Vector;

/** An app menu that modules add items to; its items are shown on the menu page it belongs to. */
public class Menu {
	private final String pageTitle;
	private final Vector<MenuItem> items = new Vector<MenuItem>();
	private final Vector<MenuItem> hidden = new Vector<MenuItem>();

	Menu(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	/** @param visible whether the item is listed (hidden items stay registered) */
	public void addItem(MenuItem item, boolean visible) {
		// one item a label: modules add theirs at each start of the app, the menus outlive it
		for (MenuItem old : getItems()) {
			if (old.getLabel().equals(item.getLabel())) {
				items.remove(old);
				hidden.remove(old);
			}
		}
		items.add(item);
		if (!visible)
			hidden.add(item);
	}

	public MenuItem[] getItems() {
		return items.toArray(new MenuItem[0]);
	}

	/** Appends the visible items to the page. */
	void addTo(MenuPage page) {
		for (MenuItem item : getItems())
			if (!hidden.contains(item))
				page.appendEntry(item);
	}
}
