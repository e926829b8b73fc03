/*
 * Keeps names (base names without .trk) and the choice list in step, both rebuilt by reload, so a
 * list index doubles as an index into names and getSelectedPath can rebuild the full path. Form
 * commands other than back open the selected track; item commands rename or delete it, each change
 * followed by a reload. The constructor reloads once, so the list is filled when first shown.
 */
package fendelor.track;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.Log;
import shared.onyx.data.FileUtils;
import shared.onyx.data.TrackFile;
import shared.onyx.lang.StringTable;
import shared.onyx.track.TrackInfo;

import fendelor.apps.common.AppContext;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import fendelor.dialogs.InputDialog;

/**
 * The track files (*.trk) of a folder, newest name first. The given commands act on the selected
 * track; rename and delete are commands of the list item. Opening a track edits it (action 3) or
 * shows it on the map.
 */
public class TrackListView extends Form implements CommandListener, ItemCommandListener {
	static final int ACTION_EDIT = 3;
	private static final Command renameCommand = new Command(StringTable.rename, 8, 3);
	private static final Command deleteCommand = new Command(StringTable.delete, 8, 4);

	private final String dir;
	private final int action;
	private final ChoiceGroup list = new ChoiceGroup(null, 1);
	private String[] names = new String[0];

	public TrackListView(String dir, Command[] commands, int action) {
		super(StringTable.TRACK_LIST);
		this.dir = dir;
		this.action = action;
		for (int i = 0; i < commands.length; i++)
			a(commands[i]);
		a(App.backCommand);
		a(this);
		list.addCommand(renameCommand);
		list.addCommand(deleteCommand);
		list.setCommandListener(this);
		b(list);
		reload();
	}

	void reload() {
		String[] files = FileUtils.toFile(dir).list();
		int n = 0;
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].endsWith(".trk"))
				files[n++] = FileUtils.stripExtension(files[i]);
		// Guards the copy, since File.list returns null for a folder that cannot be read.
		names = n > 0 ? Arrays.copyOf(files, n) : new String[0];
		// Descending by name, e.g. b, c, a becomes c, b, a.
		Arrays.sort(names, Collections.reverseOrder());
		list.deleteAll();
		for (int i = 0; i < names.length; i++)
			list.append(names[i], null);
		// The top entry is selected so commands act on it at once.
		if (names.length > 0)
			list.setSelectedIndex(0, true);
	}

	/** Path of the selected track, null when there is none. */
	public String getSelectedPath() {
		int i = list.getSelectedIndex();
		return i >= 0 && i < names.length ? FileUtils.join(dir, names[i] + ".trk") : null;
	}

	public void openSelected() {
		final String path = getSelectedPath();
		if (path == null) {
			Log.logHint(StringTable.noTrackSelected);
		} else if (action == ACTION_EDIT) {
			App.getInstance().show(new EditTrackView(FileUtils.getBaseName(path), new TrackEditController(path, this)));
		} else {
			// Loads in the background with no callback; the main screen shows at once, before the
			// track is ready.
			AppContext.getInstance().getTrackLoader().load(new TrackInfo(new TrackFile(path), 0, null, false), null);
			App.showMain();
		}
	}

	public void show() {
		App.getInstance().show(this);
	}

	public void commandAction(Command command, Displayable display) {
		// Every command other than back opens the selected track.
		if (command == App.backCommand)
			App.showMain();
		else
			openSelected();
	}

	/** Rename and delete of the selected track. */
	public void commandAction(Command command, Item item) {
		final String path = getSelectedPath();
		// Without a selection the item commands do nothing.
		if (path == null)
			return;
		if (command == renameCommand) {
			new InputDialog(StringTable.rename, StringTable.trackName, FileUtils.getBaseName(path)) {
				@Override
				public void commandAction(Command c, Displayable d) {
					if (c == submitCommand)
						onSubmit();
					else
						returnToPrevious();
				}

				@Override
				public void onSubmit() {
					// Trimmed, with slashes made underscores; a blank name leaves the files
					// untouched.
					String name = getInput().trim().replace('/', '_');
					try {
						if (name.length() > 0) {
							FileUtils.rename(path, name + ".trk");
							// The options file is renamed alongside so its settings stay with the
							// track.
							if (FileUtils.fileExists(TrackEditController.optionsPath(path)))
								FileUtils.rename(TrackEditController.optionsPath(path), name + ".nav");
						}
					} catch (Exception e) {
						Log.reportError(StringTable.trackFileError, e);
					}
					returnToPrevious();
					reload();
				}
			}.open();
		} else if (command == deleteCommand) {
			Dialogs.showConfirmThen(StringTable.delete, FileUtils.getBaseName(path), new Runnable() {
				public void run() {
					// Runs only after the user confirms; the list is then reloaded and shown
					// again.
					FileUtils.delete(path);
					FileUtils.deleteIfExists(TrackEditController.optionsPath(path));
					reload();
					show();
				}
			});
		}
	}
}
