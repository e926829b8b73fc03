package fendelor.apps.common;

import shared.onyx.app.ActionSource;
import shared.onyx.app.Transition;
import shared.onyx.menu.MenuItem;
import shared.onyx.microedition.lcdui.ActionItem;
import shared.onyx.microedition.lcdui.Popup;

import app.map.MapContext;

/**
 * A menu over the map (the map type menu and the map settings tab): one row per enabled menu item;
 * choosing a row runs the item with the map context and closes the menu.
 */
public class MenuForm extends Popup {
	private MenuItem[] items;
	private MapContext context;

	public MenuForm(String title, MenuItem[] items, MapContext context) {
		super(title);
		setItems(items, context);
	}

	/** Called each time the menu opens. */
	protected void onOpen(ActionSource source) {
	}

	public void setItems(MenuItem[] items, MapContext context) {
		this.items = items != null ? items : new MenuItem[0];
		this.context = context;
		deleteAll();
		for (final MenuItem item : this.items) {
			if (!item.isEnabled()) {
				continue;
			}
			b(new ActionItem(item.getLabel()) {
				@Override
				protected void onAction() {
					close();
					item.onSelect(MenuForm.this.context, null);
				}
			});
		}
	}

	@Override
	public void open(int x, int y, Transition transition) {
		onOpen(null);
		show();
	}
}
