package shared.onyx.menu;

/** Makes menu pages. */
public class PageFactory {
	/** A page with the title and icon of the source entry; the listener is asked on each commit. */
	public static Page create(MenuEntry source, PageListener listener) {
		return new MenuPage(source, listener);
	}
}
