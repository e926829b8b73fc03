package onyx.microedition.lcdui;

import javax.microedition.ui.ab;
import javax.microedition.ui.o;
import javax.microedition.ui.p;
import javax.microedition.ui.v;

import shared.onyx.app.StringList;
import shared.onyx.app.Transition;
import shared.onyx.microedition.lcdui.ActionItem;
import shared.onyx.microedition.lcdui.Popup;

import app.map.MapRenderSettings;
import fendelor.dialogs.App;
import fendelor.system.Theme;

/**
 * A screen of tabs: it lists its tabs; choosing one shows that tab's screen (back returns here).
 * It opens over the map as a popup.
 */
public class TabScreen extends ab implements Popup, p {
	private final StringList<Tab> tabs = new StringList<Tab>();
	private int selected;
	private boolean changed;
	private Theme theme;

	public TabScreen() {
		super("");
		a(App.backCommand);
		a((p) this);
	}

	public void addTab(final Tab tab) {
		final int index = tabs.size();
		tabs.add(tab);
		ActionItem item = new ActionItem(tab.label != null ? tab.label : "") {
			@Override
			protected void onAction() {
				selectTab(index);
				showTab();
			}
		};
		b(item);
	}

	public void selectTab(int index) {
		if (index >= 0 && index < tabs.size()) {
			selected = index;
			setTitle(tabs.get(index).label != null ? tabs.get(index).label : "");
		}
	}

	public int getSelectedTab() {
		return selected;
	}

	/** Shows the screen of the selected tab. */
	public void showTab() {
		Object content = tabs.get(selected).content;
		if (content instanceof v) {
			App.getDisplay().setCurrent((v) content);
		}
	}

	public int getTabWidth() {
		return 48 * MapRenderSettings.density / 160;
	}

	public int getTabHeight() {
		return 48 * MapRenderSettings.density / 160;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setTheme(Theme theme) {
		this.theme = theme;
	}

	public Theme getTheme() {
		return theme;
	}

	@Override
	public void open(int x, int y, Transition transition) {
		show();
	}

	@Override
	public void close() {
		if (isShown()) {
			l();
		}
	}

	@Override
	public void a(o command, v screen) {
		if (command == App.backCommand) {
			close();
		}
	}
}
