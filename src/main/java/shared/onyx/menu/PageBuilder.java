package shared.onyx.menu;

/** Adds extra items to a page while it is built (see PageListener). */
public interface PageBuilder {
	void addItem(MenuEntry item);
}
