package onyx.microedition.lcdui;

import javax.microedition.ui.ah;

/**
 * A tab of a tab screen: its label (null: icon only), icon and the screen it shows.
 */
public class Tab {
	public final String label;
	public final ah icon;
	public final Object content;

	public Tab(String label, ah icon, Object content) {
		this.label = label;
		this.icon = icon;
		this.content = content;
	}
}
