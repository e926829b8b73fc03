package shared.onyx.menu;

/** An extra item was chosen for a page entry: the item (getAction) and the entry (getEntry). */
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
