package shared.onyx.menu;

/** Shows the menu pages. */
public interface PageHost {
	/** The entry a page is built from (title and icon of the page), for the page's menu entry. */
	MenuEntry getPageSource(MenuEntry page);

	void showPage(Page page);
}
