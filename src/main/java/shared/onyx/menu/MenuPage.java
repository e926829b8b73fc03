package shared.onyx.menu;

import javax.microedition.a.List;

/**
 * A menu page built by PageFactory: its entries, each offering (long press) the extra items its
 * listener adds for it (built anew on each commit), then the items of the app menu that belongs
 * to the page (see Menus).
 */
public class MenuPage extends List implements PageBuilder {
	private final MenuEntry pageEntry;
	private final PageListener listener;
	/** The entry whose extra items the listener is adding. */
	private MenuEntry building;

	MenuPage(MenuEntry pageEntry, PageListener listener) {
		super(pageEntry.getTitle(), 3);
		this.pageEntry = pageEntry;
		this.listener = listener;
		setIcon(pageEntry.getIcon());
		addCommand(fendelor.dialogs.App.backCommand);
		a(new javax.microedition.ui.CommandListener() {
			public void commandAction(javax.microedition.ui.Command c, javax.microedition.ui.Displayable d) {
				if (c == fendelor.dialogs.App.backCommand)
					returnToPrevious();
			}
		});
	}

	@Override
	public void addItem(MenuEntry item) {
		building.addContextItem(item);
	}

	@Override
	public void commit() {
		for (int i = size() - 1; i >= 0; i--)
			if (!isPageEntry(get(i)))
				delete(i);
		for (int i = 0; listener != null && i < size(); i++) {
			building = (MenuEntry) get(i);
			listener.onBuild(building, this);
		}
		Menu menu = Menus.getInstance().forPage(pageEntry.getTitle());
		if (menu != null)
			menu.addTo(this);
		super.commit();
	}
}
