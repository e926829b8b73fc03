package shared.onyx.menu;

/** Told when a page is built, with the page's entry; may add extra items. */
public interface PageListener {
	void onBuild(MenuEntry page, PageBuilder builder);
}
