package shared.onyx.menu;

import javax.microedition.ui.ah;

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
	/** For a page's extra item: the item it stands for and the page's entry. */
	private MenuEntry item;
	private MenuEntry page;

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

	private MenuEntry(MenuEntry item, MenuEntry page) {
		super(item.getTitle(), item.getIcon(), null, -1, false, true);
		this.id = item.id;
		this.handler = item.handler;
		this.item = item;
		this.page = page;
	}

	/** A row for the item on the page: choosing it runs the item's handler with an ItemAction. */
	public static MenuEntry forPage(MenuEntry item, MenuEntry page) {
		return new MenuEntry(item, page);
	}

	public MenuId getId() {
		return id;
	}

	public MenuEntry withStyle(Styles style) {
		this.style = style;
		set(getTitle(), style.showIcon ? getIcon() : null);
		return this;
	}

	public Styles getStyle() {
		return style;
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
		final Unit.Info info = new Unit.Info(menuId.getId(), menuId.getLabel(), menuId.getLabel(), menuId.getDescription(),
				menuId.getIcon(), Category.MENU, true);
		return new AppUnit() {
			public Unit.Info getInfo() {
				return info;
			}

			public String getLabel() {
				return menuId.getLabel();
			}
		};
	}

	/** Runs the handler. */
	@Override
	public boolean select() {
		if (!isEnabled() || handler == null)
			return true;
		handler.dispatchAction(item != null ? new ItemAction(item, page) : this);
		return true;
	}
}
