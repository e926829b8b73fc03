/*
 * Shows the versions of one atlas and lets the user pick one. With one version or none, it shows
 * only the description and version number. Otherwise it shows a single-choice list sorted by
 * VersionComparator, with the current version preselected. A different pick is stored on every
 * version entry, and the subclass's applyVersion is scheduled at the given priority.
 */
package app.map;

import shared.onyx.app.NamedTask;
import shared.onyx.app.SchedulerPriorities;
import shared.onyx.app.StringList;
import shared.onyx.app.TaskScheduler;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.FormStyle;

import fendelor.map.data.Atlas;
import fendelor.map.atlas.VersionComparator;
import fendelor.dialogs.App;

public abstract class VersionListScreen extends javax.microedition.ui.StyledForm implements javax.microedition.ui.CommandListener {

	private SchedulerPriorities priority;
	private StringList<Atlas> versions;
	private int selectedVersion;
	private javax.microedition.ui.ChoiceGroup versionList;

	public VersionListScreen(Atlas startingVersion,
			SchedulerPriorities priority) {
		super(startingVersion.getName(false), FormStyle.DEFAULT);
		a(this);
		a(App.selectCommand);
		this.priority = priority;
		selectedVersion = startingVersion.getSelectedVersion();
		versions = startingVersion.getVersions();
		int i = 0;
		if (versions == null || versions.size() <= 1) {
			append(startingVersion.getDescription(true) + " " + StringTable.versionLabel + " "
					+ startingVersion.version);
		} else {
			versions.sort(new VersionComparator());
			versionList = new javax.microedition.ui.ChoiceGroup(StringTable.versionChoiceLabel, 1);
			for (Atlas version : versions) {
				versionList.append(StringTable.versionLabel + " " + version.version, null);
				// Preselects the entry whose version equals the one currently selected.
				if (version.version == selectedVersion) {
					versionList.setSelectedIndex(i, true);
				}
				i++;
			}
			b(versionList);
			append(startingVersion.getDescription(true));
		}
	}

	@Override
	public void commandAction(javax.microedition.ui.Command cmd, javax.microedition.ui.Displayable displayable) {
		if (cmd == App.selectCommand && versionList != null) {
			int index = versionList.getSelectedIndex();
			if (index >= 0 && versions != null && versions.size() > index) {
				final Atlas chosen = versions.getItem(index);
				// Nothing is scheduled when the current version is picked again.
				if (chosen.version != selectedVersion) {
					for (Atlas entry : versions) {
						entry.setSelectedVersion(chosen.version);
					}
					TaskScheduler.schedule(new NamedTask("Version select") {
						@Override
						protected void execute() throws Exception {
							applyVersion(chosen);
						}
					}, priority);
				}
			}
		}
		// Reached for every command, so the screen always closes, whether or not a version was
		// applied.
		returnToPrevious();
	}

	protected abstract void applyVersion(Atlas atlas) throws Exception;
}
