/*
 * Lists its tabs as action items in a popup with an empty title until a tab is chosen. Each item
 * keeps the index its tab had when added; running it stores that index, sets the tab's label as
 * the title and hands the tab's content to the display when it is a Displayable. Opening ignores
 * position and transition and just shows the popup.
 */
package onyx.microedition.lcdui;

import javax.microedition.ui.Displayable;

import shared.onyx.app.StringList;
import shared.onyx.app.Transition;
import shared.onyx.microedition.lcdui.ActionItem;
import shared.onyx.microedition.lcdui.Popup;

import app.map.MapRenderSettings;
import fendelor.dialogs.App;

/**
 * A screen of tabs: it lists its tabs; choosing one shows that tab's screen (back returns here).
 * It opens over the map as a popup.
 */
public class TabScreen extends Popup {
	private final StringList<Tab> tabs = new StringList<Tab>();
	private int selected;
	private boolean changed;

	public TabScreen() {
		super("");
	}

	public void addTab(final Tab tab) {
		// The size before adding is the new tab's position, so the item's index maps back to this
		// tab.
		final int index = tabs.size();
		tabs.add(tab);
		ActionItem item = new ActionItem(labelOf(tab)) {
			@Override
			protected void onAction() {
				selectTab(index);
				showTab();
			}

			@Override
			protected android.view.View createView() {
				android.view.View v = super.createView();
				// Depth-first search for the first TextView; a tab icon is drawn only when one is
				// found.
				android.widget.TextView text = firstText(v);
				if (tab.icon != null && text != null) {
					text.setCompoundDrawablesWithIntrinsicBounds(new android.graphics.drawable.BitmapDrawable(text.getResources(), tab.icon.bitmap), null, null, null);
					text.setCompoundDrawablePadding(javax.microedition.midlet.MIDlet.scaleDensity(8));
				}
				return v;
			}
		};
		b(item);
	}

	public void selectTab(int index) {
		// An index out of range leaves the selection and title unchanged.
		if (index >= 0 && index < tabs.size()) {
			selected = index;
			setTitle(labelOf(tabs.get(index)));
		}
	}

	/** A tab without a label (its icon bears the caption) is named by its screen's title. */
	private static String labelOf(Tab tab) {
		if (tab.label != null) {
			return tab.label;
		}
		// Uses the content's title when it is a ScreenBase with a title, otherwise the empty
		// string.
		return tab.content instanceof javax.microedition.ui.ScreenBase && ((javax.microedition.ui.ScreenBase) tab.content).getTitle() != null
				? ((javax.microedition.ui.ScreenBase) tab.content).getTitle() : "";
	}

	private static android.widget.TextView firstText(android.view.View v) {
		if (v instanceof android.widget.TextView) {
			return (android.widget.TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.TextView t = firstText(((android.view.ViewGroup) v).getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Shows the screen of the selected tab. */
	public void showTab() {
		Object content = tabs.get(selected).content;
		if (content instanceof Displayable) {
			// Content that is not a Displayable shows nothing.
			App.getDisplay().setCurrent((Displayable) content);
		}
	}

	public int getTabWidth() {
		// 48 scaled by density over default density, multiplied first so integer division
		// truncates only once: twice the default density gives 96.
		return 48 * MapRenderSettings.density / MapRenderSettings.DEFAULT_DENSITY;
	}

	public int getTabHeight() {
		return 48 * MapRenderSettings.density / MapRenderSettings.DEFAULT_DENSITY;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	@Override
	public void open(int x, int y, Transition transition) {
		// The coordinates and transition are not used.
		show();
	}
}
