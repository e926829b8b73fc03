package onyx.microedition.lcdui;

import javax.microedition.ui.Image;

/**
 * A tab of a tab screen: its label (null: icon only), icon and the screen it shows.
 */
public class Tab {
	public final String label;
	public final Image icon;
	public final Object content;

	public Tab(String label, Image icon, Object content) {
		this.label = label;
		this.icon = icon;
		this.content = content;
	}
}
