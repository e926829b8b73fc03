package shared.onyx.menu;

import shared.onyx.app.ActionSource;
import shared.onyx.microedition.lcdui.ListEntry;
import shared.onyx.style.Styles;

import fendelor.rating.IconLoader;

/** An item of an app menu (see Menus): a label, an icon, a description and its action. */
public class MenuItem extends ListEntry {
	private final MenuAction action;

	public MenuItem(String label, String icon, MenuAction action) {
		super(label, icon == null ? null : IconLoader.load(icon), null, -1, false, true);
		this.action = action;
	}

	public MenuItem(String label, MenuAction action) {
		this(label, null, action);
	}

	/** An item whose action is onSelect (overridden). */
	public MenuItem(String label, Styles style) {
		this(label, null, null);
	}

	public MenuItem setDescription(String description) {
		setInfo(description);
		return this;
	}

	public String getLabel() {
		return getTitle();
	}

	/** Runs the item; the result is for the caller. */
	public Object onSelect(MenuContext context, ActionSource source) {
		if (action != null)
			action.perform(context);
		return null;
	}

	@Override
	public boolean select() {
		if (isEnabled())
			onSelect(null, null);
		return true;
	}
}
