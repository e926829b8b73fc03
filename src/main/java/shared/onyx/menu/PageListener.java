package shared.onyx.menu;

/** Told for each entry of a page when the page is built; may add extra items for the entry. */
public interface PageListener {
	void onBuild(MenuEntry entry, PageBuilder builder);
}
