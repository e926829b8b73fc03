package shared.onyx.menu;

/** Adds extra items to a page entry while the page is built (see PageListener). */
public interface PageBuilder {
	void addItem(MenuEntry item);
}
