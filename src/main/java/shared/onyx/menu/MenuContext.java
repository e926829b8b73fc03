package shared.onyx.menu;

/** What a menu item acts on (for example the map the menu was opened on). */
public interface MenuContext {
}
