package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Item;

/** Access to the styles of items. */
public class Styles {
	/** The style of the item, or null when it has none. */
	public static ItemStyle styleOf(Item item) {
		return item instanceof ActionItem ? ((ActionItem) item).getStyle() : null;
	}
}
