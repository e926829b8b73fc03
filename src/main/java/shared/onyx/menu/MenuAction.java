package shared.onyx.menu;

/** The action of a menu item. */
public interface MenuAction {
	/** @param context the menu's context (may be null) */
	void perform(Object context);
}
