/*
 * Keeps a list of items that sit in a Form directly below a header ActionItem while expanded and
 * are deleted from it while collapsed. The header text starts with "> " when collapsed and "< "
 * when expanded. Tapping the header flips the state, moves the items and, when storage is set,
 * saves the state under storageKey plus ".collapsed". setStorage must come before attachTo for
 * saved state to be read. Each operation finds the header again by identity, so other items may
 * shift its position.
 */
package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;

import shared.onyx.app.ListUtils;
import shared.onyx.app.StringList;

public class CollapsibleGroup {

	private boolean collapsed=true;
	private StringList<Item> items=new StringList<Item>();
	private ActionItem header;
	private Form container;
	private String title;
	private String storageKey;
	private PropertiesSource storage;

	protected CollapsibleGroup(String title, Item[] items, boolean collapsed) {
		this.collapsed=collapsed;
		// The array order is the order in which the items appear below the header.
		this.items=ListUtils.fromArray(items);
		this.title=title;

		// The header action flips the state, inserts or deletes the items, then saves;
		// createHeader updates the text afterwards.
		header=createHeader(new Runnable() {
			@Override
			public void run() {
				CollapsibleGroup.this.collapsed=!CollapsibleGroup.this.collapsed;
				updateVisibility();
				persistCollapsed(CollapsibleGroup.this.collapsed);
			}
		});
	}

	public CollapsibleGroup(String title, Item[] items) {
		this(title, items, true);
	}

	public void setStorage(String storageKey, PropertiesSource storage) {
		this.storageKey=storageKey;
		this.storage=storage;
	}

	private void updateVisibility() {
		if (collapsed) {
			hideItems();
		} else {
			showItems();
		}
	}

	public void setCollapsed(boolean collapsed) {
		if (this.collapsed!=collapsed) {
			this.collapsed=collapsed;
			// Before attachTo there is no container, so only the flag changes (a default, not
			// saved) and attachTo acts on it later, after reading any saved state.
			if (container!=null) {
				updateVisibility();
				persistCollapsed(this.collapsed);
			}
		}
	}

	public void attachTo(Form container) {
		if (storage!=null) {
			String s=storage.get(storageKey+".collapsed");
			if (s!=null) {
				// A stored "true" means expanded, so any other stored string collapses the group,
				// and a missing key keeps the current flag.
				collapsed=!"true".equals(s);
			}
		}

		this.container=container;
		this.container.b(header);
		// Only the expanded case inserts the items and refreshes the header text.
		if (!collapsed) {
			showItems();
			header.setText(formatTitle(title));
		}
	}

	public void setTitle(String title) {
		this.title=title;
		if (header!=null) {
			header.setText(formatTitle(this.title));
		}
	}

	public void clear() {
		// Items that are showing are deleted from the form before the list is emptied, so none
		// stay in the form untracked.
		if (!collapsed) {
			hideItems();
		}
		items.clear();
	}

	public void addItem(Item item) {
		if (!collapsed && container!=null) {
			// Example: with the header at index 3 and 2 items showing, the new item goes to 3+1+2
			// = 6, right after the last one. If the header is not in the form, the item is only
			// recorded.
			int index=indexOf(container, header);
			if (index>=0) {
				container.insert(index+1+items.size(), item);
			}
		}
		items.append(item);
	}

	// the stored value is "true" while the group is expanded, matching the check in attachTo
	protected void persistCollapsed(boolean collapsed) {
		if (storage!=null) {
			storage.put(storageKey+".collapsed", !collapsed?"true":"false");
		}
	}

	private int indexOf(Form screen, Item item) {
		// The match is by identity, not by equals.
		for (int i=0; i<screen.size(); i++) {
			if (item==screen.get(i)) {
				return i;
			}
		}
		return -1;
	}

	private void showItems() {
		if (container==null) {
			return;
		}
		int index=indexOf(container, header);
		if (index<0) {
			return;
		}
		for (int i=0; i<items.size(); i++) {
			Item item=items.getAt(i);
			container.insert(index+1+i, item);
		}
	}

	private void hideItems() {
		if (container==null) {
			return;
		}
		int index=indexOf(container, header);
		if (index<0) {
			return;
		}
		for (int i=0; i<items.size(); i++) {
			// Deleting at index+1 each time removes the next item while the rest shift up; this
			// requires the group's items.size() items to still sit directly after the header.
			container.delete(index+1);
		}
	}

	private String formatTitle(String s) {
		if (collapsed) {
			return "> "+s;
		}
		return "< "+s;
	}

	private ActionItem createHeader(final Runnable runnable) {
		ActionItem item=new ActionItem(formatTitle(title)) {
			@Override
			protected void onAction() {
				runnable.run();
				// The text is set after the runnable so that it reflects the new state.
				setText(formatTitle(CollapsibleGroup.this.title));
			}
		};
		item.setStyle(ActionItem.STYLE_HEADER);
		item.highlight();
		return item;
	}
}
