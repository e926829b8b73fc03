package fendelor.navigation.editor;

import javax.microedition.ui.ScreenBase;
import javax.microedition.ui.ChoiceGroup;

import shared.onyx.lang.StringTable;
import shared.onyx.navigation.NavigationData;

import fendelor.navigation.Navigations;
import fendelor.rating.Settings;

/**
 * The navigation row of a form: a choice of Navigations. A change, set or chosen (seen when the
 * value is read), is reported to onNavigationChanged; the last choice is kept in the settings
 * under the bound key and preset when there is no navigation.
 */
public class NavigationEditor {
	private final ChoiceGroup choice;
	private NavigationData navigation;
	private Settings settings;
	private String key;

	public NavigationEditor(NavigationData navigation) {
		String[] labels = new String[Navigations.ALL.length];
		for (int i = 0; i < labels.length; i++)
			labels[i] = Navigations.ALL[i].getLabel();
		choice = new ChoiceGroup(StringTable.navigation, 4, labels, null);
		this.navigation = navigation != null ? navigation : Navigations.NONE;
		show();
	}

	protected void onNavigationChanged(NavigationData oldValue, NavigationData newValue) {
	}

	public void bindSettings(String key, Settings settings) {
		this.key = key;
		this.settings = settings;
		if (navigation == Navigations.NONE) {
			String stored = settings.getString(key);
			if (stored != null && stored.length() > 0)
				setNavigation(Navigations.byId(Integer.parseInt(stored)));
		}
	}

	public void addTo(ScreenBase form) {
		form.b(choice);
	}

	public void setEditable(boolean editable) {
		choice.setEnabled(editable);
	}

	public NavigationData getNavigation() {
		int i = choice.getSelectedIndex();
		if (i >= 0 && i < Navigations.ALL.length && Navigations.ALL[i] != navigation)
			change(Navigations.ALL[i]);
		return navigation;
	}

	public void setNavigation(NavigationData value) {
		if (value == null)
			value = Navigations.NONE;
		if (value != navigation) {
			change(value);
			show();
		}
	}

	private void change(NavigationData value) {
		NavigationData old = navigation;
		navigation = value;
		if (settings != null && key != null)
			settings.set(key, String.valueOf(value.getId()));
		onNavigationChanged(old, value);
	}

	private void show() {
		for (int i = 0; i < Navigations.ALL.length; i++)
			if (Navigations.ALL[i] == navigation)
				choice.setSelectedIndex(i, true);
	}
}
