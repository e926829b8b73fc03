package fendelor.apps.navBrowser.upgrade.settings;

import java.util.Enumeration;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.core.Version;
import fendelor.rating.Settings;
import shared.onyx.app.Log;
import shared.onyx.app.PropertyDescriptor;

/**
 * Runs on a major upgrade: stored values that the new version's settings no longer accept are
 * dropped, so that their defaults apply.
 */
public class SettingsUpgrader {

	private final Settings settings;

	public SettingsUpgrader(NavBrowser app, Settings settings) {
		this.settings = settings;
	}

	public void upgrade(Version from, Version to) {
		for (Enumeration<String> keys = settings.keys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			PropertyDescriptor d = settings.getProperty(key);
			if (d != null && d != settings.internalProperty && !d.isValid(settings.get(key))) {
				settings.remove(key);
				Log.info("Einstellung " + key + " zurückgesetzt (" + from + " -> " + to + ")");
			}
		}
	}
}
