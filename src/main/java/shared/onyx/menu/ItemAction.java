package shared.onyx.menu;

/** A page's extra item was chosen: the item (getAction) and the page's own entry (getEntry). */
public class ItemAction {
	private final MenuEntry action;
	private final MenuEntry entry;

	public ItemAction(MenuEntry action, MenuEntry entry) {
		this.action = action;
		this.entry = entry;
	}

	public MenuEntry getAction() {
		return action;
	}

	public MenuEntry getEntry() {
		return entry;
	}
}
