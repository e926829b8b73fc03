package shared.onyx.microedition.lcdui;

import javax.microedition.ui.aj;

/** Access to the styles of items. */
public class Styles {
	/** The style of the item, or null when it has none. */
	public static ItemStyle styleOf(aj item) {
		return item instanceof ActionItem ? ((ActionItem) item).getStyle() : null;
	}
}
