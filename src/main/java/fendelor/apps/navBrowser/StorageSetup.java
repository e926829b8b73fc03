package fendelor.apps.navBrowser;

import java.io.File;

import javax.microedition.a.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import android.content.Context;

import fendelor.core.StorageLocation;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import fendelor.rating.Settings;
import shared.onyx.app.PropertyDescriptor;
import shared.onyx.lang.StringTable;

/**
 * Asks for storage access and lets the user choose where the app's data folder lives: the app's
 * folder in internal memory, or on a shared or removable storage volume.
 */
public class StorageSetup {

	public static final StorageSetup INSTANCE = new StorageSetup();

	/** Storage permission first (a denial ends the app), then the action. */
	public void requestAccess(final shared.onyx.app.Action then) {
		((MIDlet) MIDlet.getActivityContext()).requestStoragePermissions(new Runnable() {
			public void run() {
				then.execute();
			}
		});
	}

	/**
	 * Lists the locations; the choice goes to the listener, Back to the listener with nulls.
	 * withVolumes false offers the internal folder only.
	 */
	public void select(AppDirectories dirs, boolean withVolumes, final StorageSelectionListener listener) {
		Context ctx = MIDlet.getActivityContext();
		final java.util.Vector<StorageLocation[]> choices = new java.util.Vector<StorageLocation[]>();
		choices.addElement(new StorageLocation[] { null, new StorageLocation(StringTable.storageInternal, ctx.getFilesDir().getAbsolutePath()) });
		File[] volumes = withVolumes ? ctx.getExternalFilesDirs(null) : new File[0];
		for (int i = 0; i < volumes.length; i++) {
			if (volumes[i] == null)
				continue;
			String name = i == 0 ? StringTable.storageShared : StringTable.storageCard + " " + i;
			StorageLocation part = new StorageLocation(name, volumes[i].getAbsolutePath());
			choices.addElement(new StorageLocation[] { part, part });
		}
		final List list = new List(StringTable.storageSelectTitle, 3);
		for (StorageLocation[] c : choices)
			list.append(c[1].toString(), null);
		list.addCommand(App.backCommand);
		list.a(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				int i = list.getSelectedIndex();
				if (c == List.SELECT_COMMAND && i >= 0) {
					listener.onSelected(choices.elementAt(i)[0], choices.elementAt(i)[1]);
				} else {
					listener.onSelected(null, null);
				}
			}
		});
		App.getDisplay().show(list);
	}

	public void showNotWritable(AppDirectories dirs, String name, String path) {
		Dialogs.showError(StringTable.dataFolderTitle, StringTable.storageNotWritable + "\n" + name + ": " + path);
	}

	/** The settings-menu command of the "app" setting: choose the data folder anew. */
	public PropertyDescriptor.Action createDefaultProvider(final AppDirectories dirs) {
		final Command command = new Command(StringTable.storageSelectTitle, 8, 1);
		return new PropertyDescriptor.Action() {
			public Command getCommand() {
				return command;
			}

			public Runnable getHandler() {
				return new Runnable() {
					public void run() {
						select(dirs, true, new StorageSelectionListener() {
							public void onSelected(StorageLocation sdCard, StorageLocation privatePart) {
								if (privatePart != null)
									Settings.getInstance().setString("app", privatePart.getPath());
							}
						});
					}
				};
			}
		};
	}
}
