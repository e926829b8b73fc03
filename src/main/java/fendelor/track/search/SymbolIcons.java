package fendelor.track.search;

import javax.microedition.ui.Image;

import fendelor.rating.IconLoader;

/**
 * Icons of tour symbols: tour_&lt;symbol&gt;.svg, or tour_locked.svg for a tour that can't be used.
 */
public class SymbolIcons {
	/** null when the symbol has no icon. */
	public static Image getIcon(String symbol, boolean locked) {
		if (locked)
			return IconLoader.load("tour_locked.svg");
		return symbol != null ? IconLoader.load("tour_" + symbol + ".svg") : null;
	}
}
