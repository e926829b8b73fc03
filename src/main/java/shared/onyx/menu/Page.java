package shared.onyx.menu;

import javax.microedition.ui.Displayable;

/** A menu page: a list of entries, shown as a screen. */
public interface Page extends Displayable {
	/** @param dynamic an entry that clearEntries() removes again (all entries are removed by it) */
	void addEntry(MenuEntry entry, boolean dynamic);

	/** The entries are complete: the page shows them. */
	void commit();

	/** The page is complete for good. */
	void finish();

	void clearEntries();

	int entryCount();
}
