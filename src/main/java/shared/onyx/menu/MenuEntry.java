package shared.onyx.menu;

import java.util.Vector;

import android.view.View;

import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.Command;

import shared.onyx.app.AppUnit;
import shared.onyx.app.Category;
import shared.onyx.app.Unit;
import shared.onyx.app.MenuId;
import shared.onyx.microedition.lcdui.ListEntry;
import shared.onyx.style.Styles;

import fendelor.rating.IconLoader;

/**
 * An entry of a menu page: title, icon, the handler that runs it (with the entry as the action)
 * and an optional enabler that greys it.
 */
public class MenuEntry extends ListEntry {
	private final MenuId id;
	private final ActionHandler handler;
	private Enabler enabler;
	private Styles style = Styles.DEFAULT;
	private final Vector<MenuEntry> contextItems = new Vector<MenuEntry>();
	private AppUnit unit;

	public MenuEntry(String title, String icon, ActionHandler handler) {
		super(title, icon == null ? null : IconLoader.load(icon), null, -1, false, true);
		this.id = null;
		this.handler = handler;
	}

	public MenuEntry(MenuId id, ActionHandler handler) {
		super(id.getLabel(), id.getIcon() == null ? null : IconLoader.load(id.getIcon()), null, -1, false, true);
		this.id = id;
		this.handler = handler;
	}

	/**
	 * Offers the item for this entry (long press): choosing it runs the item's handler with an
	 * ItemAction of the item and this entry.
	 */
	public void addContextItem(MenuEntry item) {
		if (contextItems.contains(item))
			return;
		contextItems.add(item);
		addCommand(new Command(item.getTitle()));
		setCommandListener(new ItemCommandListener() {
			public void commandAction(Command c, Item on) {
				MenuEntry chosen = contextItems.get(getCommands().indexOf(c));
				if (chosen.handler != null)
					chosen.handler.dispatchAction(new ItemAction(chosen, MenuEntry.this));
			}
		});
	}

	/** A tap chooses the entry; its context items are offered on a long press only. */
	@Override
	protected void onClicked(View v) {
		select();
	}

	public MenuId getId() {
		return id;
	}

	public MenuEntry withStyle(Styles style) {
		this.style = style;
		set(getTitle(), style.showIcon ? getIcon() : null);
		return this;
	}

	public void setEnabler(Enabler enabler) {
		this.enabler = enabler;
	}

	@Override
	public boolean isEnabled() {
		return enabler == null || enabler.isEnabled();
	}

	/** The app unit (help entry, category MENU) of the menu id, or null. */
	public AppUnit resolveUnit(final MenuId menuId) {
		if (menuId == null)
			return null;
		if (menuId == id && unit != null)
			return unit; // the same unit each time the page is built (registered once)
		final Unit.Info info = new Unit.Info(menuId.getId(), menuId.getLabel(), menuId.getLabel(), menuId.getDescription(),
				menuId.getIcon(), Category.MENU, true);
		AppUnit made = new AppUnit() {
			public Unit.Info getInfo() {
				return info;
			}

			public String getLabel() {
				return menuId.getLabel();
			}
		};
		if (menuId == id)
			unit = made;
		return made;
	}

	/** Runs the handler. */
	@Override
	public boolean select() {
		if (!isEnabled() || handler == null)
			return true;
		handler.dispatchAction(this);
		return true;
	}
}
