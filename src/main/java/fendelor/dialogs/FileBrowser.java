/*
 * Shows a directory listing in an IconList and lets the user move through folders, pick a file
 * and, depending on bit flags, delete, rename, copy, move, paste and create folders; subclasses
 * receive the outcomes through the abstract callbacks. showWithSelection rebuilds the commands and
 * fills the list on a background task, and dispatchCommand routes every command to the matching
 * action. Each action runs its file work on a background task and then calls show(true) to reload.
 * currentPath, pendingItem/pendingMove and the sort order are shared by all these paths. The sort
 * order and any user-added roots are stored in Settings.
 */
package fendelor.dialogs;

import java.util.Enumeration;

import javax.microedition.ui.Image;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.files.FileList;
import shared.onyx.files.FileRoot;
import shared.onyx.data.FileUtils;
import shared.onyx.files.SortOrders;
import shared.onyx.lang.StringTable;
import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.util.SortOrder;
import shared.onyx.app.StringUtils;
import shared.onyx.app.TaskException;
import shared.onyx.app.TaskScheduler;
import fendelor.apps.common.AppContext;
import fendelor.rating.IconLoader;
import fendelor.rating.Settings;
import fendelor.core.Worker;

public abstract class FileBrowser implements CommandListener {
	private static final Command cancelCommand = App.cancelCommand;
	private static final Command selectCommand = new Command(StringTable.select, 4, 2);
	private static final Command deleteCommand = new Command(StringTable.delete);
	private static final Command renameCommand = new Command(StringTable.rename, 8, 12);
	private static final Command copyCommand = new Command(StringTable.copy, 8, 13);
	private static final Command moveCommand = new Command(StringTable.move, 8, 14);
	private static final Command pasteCommand = new Command(StringTable.paste, 1, 15);
	private static final Command addRootCommand = new Command("Root hinzuf\u00fcgen", 1, 16);
	private static final Command removeAllRootsCommand = new Command("Alle Roots entfernen", 1, 17);

	private static final Command newFolderCommand = new Command(StringTable.newFolder, 1, 99);


	private String title;
	private IconList list;

	private String currentPath;
	private String selectedPath;
	private String rootPath;
	private String[] fileFilter;
	
	private Command orderModeCommand;
	private Command ascendingCommand;
	private boolean loaded;
	private int flags;
	private Worker loadTask = null;
	private boolean loading;

	/**
	 * Always points at this instance; anonymous listeners and tasks use it to call back into the
	 * browser.
	 */
	private FileBrowser browser;
	private Command[] extraCommands;
	private String[] extraEntries;

	/**
	 * Extra entries are listed as file rows, and only while currentPath equals the starting
	 * directory.
	 */
	public void setExtraEntries(String[] ein) {
		this.extraEntries = ein;
		
	}

	private Command[] fileCommands;
	private Command[] directoryCommands;
	private Command[] parentCommands;
	NameMapper nameMapper;

	/**
	 * File waiting to be pasted after copy or move; while it is set, the paste command is offered.
	 */
	private FileEntry pendingItem;
	private boolean pendingMove;
	
	/**
	 * Returns the other array itself when one side is null, and null when both are; otherwise a
	 * new array with a's commands before b's.
	 */
	private static Command[] concatCommands(Command[] a, Command[] b) {
		if (b == null) {
			return a;
		}
		if (a == null) {
			return b;
		}
		Command[] r = new Command[a.length + b.length];
		int i;
		for (i=0; i<a.length; i++) {
			r[i] = a[i];
		}
		for (i=0; i<b.length; i++) {
			r[a.length+i] = b[i];
		}
		return r;
	}

	/**
	 * Drops null slots left by disabled flags; if there are none, the same array is returned.
	 */
	private static Command[] compactCommands(Command[] a) {
		int blanks = 0;
		int i;
		for (i=0; i<a.length; i++) {
			if (a[i] == null) {
				blanks++;
			}
		}
		if (blanks == 0) {
			return a;
		}
		Command[] r = new Command[a.length - blanks];
		int j = 0;
		for (i=0; i<a.length; i++) {
			if (a[i] != null) {
				r[j] = a[i];
				j++;
			}
		}
		return r;
	}


	public FileBrowser(String title, String dir, int flags, String[] filter,
			NameMapper ui_it, Command[] extraCommands) {
		pendingItem = null;
		pendingMove = false;
		loading = false;
		loaded = true;
		
		list = null;
		this.title = title;
		// Every path built later appends straight to currentPath (for example currentPath + name +
		// "/"), so the directory must end with a slash.
		if (!dir.endsWith("/")) {
			dir += "/";
		}
		this.currentPath = dir;
		this.rootPath = dir;
		
		this.flags = flags;
		this.fileFilter = filter;
		browser = this;
		this.nameMapper = ui_it;
		this.extraCommands = extraCommands;
		this.extraEntries = null;
		
		// The fallback is the default order set to descending; it is also used when the stored key
		// cannot be read or parsed.
		SortOrder o = SortOrders.DEFAULT.withAscending(false);
		try {
			orderMode = SortOrders.fromKey(Settings.getInstance().getOrDefault("FileDialog.OrderBy", o.getKey()));
		} catch (Exception e) {
			Log.logErrorDetail("FileDialog.mOrderMode", e);
			orderMode = o;
		}

	}


	public FileBrowser(String title, String dir, int flags, String[] filter) {
		this(title, dir, flags, filter, null, null);
	}

	private SortOrder orderMode;

	/**
	 * With b false this only recreates the command. With b true it flips the direction, stores it
	 * and reloads. The label names the opposite of the current direction, which is the action the
	 * command would take.
	 */
	private void updateAscendingCommand(boolean b) {
		try {
			if (ascendingCommand != null) {
				list.removeCommand(ascendingCommand);
			}
			if (b) {
				orderMode = orderMode.withAscending(!orderMode.isAscending());
				Settings.getInstance().set("FileDialog.OrderBy", orderMode.getKey());
				list.clear();
				loadDirAsync();
			}
			ascendingCommand = new Command(
					orderMode.isAscending() ? shared.onyx.langjava.StringTable.sortDescending : shared.onyx.langjava.StringTable.sortAscending, 1, 16);
			list.addCommand(ascendingCommand);
		} catch (Exception e) {
			Log.logErrorDetail("#updateAscendingCommand", e);
		}
	}

	/**
	 * The command is labelled with the order that follows the current one. After switching, the
	 * recursive call with false relabels it with the order after the new one.
	 */
	private void updateOrderModeCommand(boolean b) {
		try {
			if (orderModeCommand != null) {
				list.removeCommand(orderModeCommand);
			}
			SortOrder next = SortOrders.next(orderMode);
			orderModeCommand = new Command(next.getLabel(), 1, 17);
			list.addCommand(orderModeCommand);
			if (b) {
				orderMode = next.withAscending(orderMode.isAscending());
				Settings.getInstance().set("FileDialog.OrderBy", orderMode.getKey());
				list.clear();
				loadDirAsync();
				updateOrderModeCommand(false);
			}
		} catch (Exception e) {
			Log.logErrorDetail("#updateNextOrderModeCommand", e);
		}
	}

	/**
	 * Only the name is lowercased, so filter suffixes must be lowercase to match. A null filter
	 * accepts every file, and an empty array accepts none.
	 */
	private boolean acceptsFile(String s) {
		if (fileFilter == null) {
			return true;
		}
		int i;
		for (i = 0; i<fileFilter.length; i++) {
			if (s.toLowerCase().endsWith(fileFilter[i])) {
				return true;
			}
		}
		return false;
	}

	private void show(final boolean dir_mode) {
		showWithSelection(dir_mode, -1);
	}

	/**
	 * With dir_mode false the existing list is only shown again and nothing is reloaded.
	 * lastSelectIndex of -1 means the current selection is kept.
	 */
	private void showWithSelection(final boolean dir_mode, int lastSelectIndex) {
		if (dir_mode) {

			if (title == null) {
				title = StringTable.fileBrowserTitle;
			}

			// The selected row is read before clear() so that a refresh can restore the position.
			if (list != null && lastSelectIndex == -1) {
				lastSelectIndex = list.getSelectedIndex();
			}

			if (list == null) {
				list = new IconList(title, 227);
			} else {
				list.clear();
			}
			updateOrderModeCommand(false);
			updateAscendingCommand(false);

			list.addCommand(cancelCommand);

			// The command sets are rebuilt on every show, so paste appears only after copy or move
			// has set pendingItem. Files get extraCommands first, then the same flag-gated set as
			// directories.
			directoryCommands = compactCommands(new Command[] {
					(flags & 2) != 0 ? deleteCommand : null,
					(flags & 0x10) != 0 ? renameCommand : null,
					(flags & 4) != 0 ? copyCommand : null,
					(flags & 4) != 0 ? moveCommand : null,
					((flags & 4) != 0) && (pendingItem != null) ? pasteCommand
							: null, });

			fileCommands = compactCommands(concatCommands(extraCommands,
					new Command[] {
							(flags & 2) != 0 ? deleteCommand : null,
							(flags & 0x10) != 0 ? renameCommand : null,
							(flags & 4) != 0 ? copyCommand : null,
							(flags & 4) != 0 ? moveCommand : null,
							((flags & 4) != 0) && (pendingItem != null) ? pasteCommand
									: null, }));

			if ((flags & 0x10) != 0) {
				list.addCommand(newFolderCommand);
			}
			list.setSelectCommand(selectCommand);

			list.setCommandListener(this);
			final int li = lastSelectIndex;
			TaskScheduler.start(new BackgroundTask() {
				public void execute() throws TaskException {
					loadDirectory(li);
				}
				public void onDone() {
					// The selection is restored only when it is above zero and still inside the
					// reloaded list. After deleting row 3, for example, row 2 is selected.
					if (error == null) {
						App.getInstance().setCurrent(list);
						if (li > 0 && list.size() > li) {
							list.setSelectedIndex(li, true);
						}
					}
					else {
						Log.reportError("File Error", error);
					}
				}});
		} 
		else {
			if (list != null) {
				App.getInstance().setCurrent(list);
			}
		}
	}

	public void open() {
		show(true);
	}

	public void commandAction(Command c, Displayable d) {
		try {
			dispatchCommand(c, d);
		} catch (Exception e) {
			Log.logHint("Error executing command '" + c.getLabel() + "' e:'"
					+ e.getMessage() + "'");
		}
	}

	/**
	 * The commands that do not act on a row are handled first. All the others need the selected
	 * row to carry a FileEntry, and do nothing otherwise.
	 */
	private void dispatchCommand(final Command c, Displayable d) {
		final int i = list.getSelectedIndex();
		if (c == cancelCommand) {
			onDismiss();
			return;
		}
		if (c == orderModeCommand) {
			updateOrderModeCommand(true);
			return;
		}
		if (c == ascendingCommand) {
			updateAscendingCommand(true);
			return;
		}
		if (c == removeAllRootsCommand) {
			this.cleanAdditionalRoots();
			list.clear();
			loadDirAsync();
			return;
		}
		if (c == addRootCommand) {
			InputDialog ind = new InputDialog("Root hinzuf\u00fcgen", "Pfad", "", 255, 0) {
				public void commandAction(Command c, Displayable d) {
					String s = ((InputDialog)d).getInput();
					returnToPrevious();
					if (c != App.cancelCommand) {
						if (!s.startsWith("file:")) {
							s = "file:///" + s;
						}
						addAdditionalRoot(s);
						list.clear();
						loadDirAsync();
					}
				}
			};
			ind.open();
			return;
		}
		if (c == newFolderCommand) {
			createFolder();
			return;
		}
		Object o = list.getData(i);
		if (!(o instanceof FileEntry)) {
			return;
		}
		final FileEntry item = (FileEntry)o;
		if (c == selectCommand) {
			selectItem(item);
			return;
		}
		if (c == deleteCommand) {
			deleteItem(item);
			return;
		}
		// Only a file can be marked; directories are refused. show(true) rebuilds the commands so
		// that paste becomes available.
		if (c == copyCommand || c == moveCommand) {
			boolean m = c == moveCommand;
			if (item.type == 2) {
				Log.logHint(StringTable.cannotCopyDirectory);
			} else if (item.type == 3) {
				this.pendingItem = item;
				this.pendingMove = m;
				show(true);
			}
			return;
		}
		if (c == pasteCommand) {
			pasteItem(item);
			return;
		}
		if (c == renameCommand) {
			renameItem(item);
			return;
		}
		if (extraCommands != null) {
			for (int x=0; x<extraCommands.length; x++) {
				// Custom commands are passed on only for file rows, never for the parent or
				// directory rows.
				if (c == extraCommands[x] && item.type == 3) {
					onCustomCommand(c, item.path);
				}
			}
		}
	}

	private void deleteItem(final FileEntry item) {
		String name;
		if (nameMapper != null) {
			name = nameMapper.toDisplayName(item.name);
		}
		else {
			name = item.name;
		}

		// Parent rows (type 1) cannot be deleted. Directories and files are deleted only after the
		// user confirms.
		if (item.type == 2
				|| item.type == 3) {
			Dialogs.showConfirm(StringTable.confirmTitle, StringUtils
					.format(StringTable.confirmDeleteFormat,
							new String[] { name }),
					new CommandListener() {
						public void commandAction(Command l,
								Displayable d) {
							if (l == Dialogs.okCommand) {
								TaskScheduler.start(new BackgroundTask() {
									public void execute() {
										FileUtils.delete(item.path);
									}
									public void onDone() {
										if (error == null) {
											if (list != null) {
												// The row above the deleted one is selected after
												// the reload.
												browser.showWithSelection(true, list.getSelectedIndex() - 1);
											}
											else {
												browser.show(true);
											}
										}
										else {
											Log.reportError(StringTable.deleteFailed, error);
										}
									}
								});
							}
							else {
								browser.show(true);
							}
						}
					});
		}
	}

	private void pasteItem(FileEntry item) {
		String target;

		// A highlighted directory is the paste target; any other row means the current directory.
		if (item != null && item.type == 2) {
			target = FileUtils.combine(item.path, pendingItem.name);
		}
		else {
			target = FileUtils.combine(currentPath, pendingItem.name);
		}

		if (pendingItem != null && pendingItem.path != null) {
			// The comparison ignores case, so a source and target that differ only in case are
			// treated as the same path.
			if (target.equalsIgnoreCase(pendingItem.path)) {
				Log.logHint(StringTable.sameSourceAndTarget);
				return;
			}
			
			final String tar = target;
			
			CommandListener r = new CommandListener() {

				public void commandAction(Command c, Displayable d) {
					if (c == Dialogs.okCommand) {
						TaskScheduler.start(new BackgroundTask() {
							public void execute() {
								FileUtils.copy(pendingItem.path, tar);
								// A move is a copy followed by deleting the source. A plain copy
								// leaves pendingItem set, so the same file can be pasted again.
								if (pendingMove) {
									FileUtils.delete(pendingItem.path);
									pendingItem = null;
									pendingMove = false;
								}
							}
							public void onDone() {
								if (error == null) {
									browser.show(true);
								}
								else {
									Log.reportError(StringTable.copyFailed, error);
								}
							}
						});
					}
					else {
						browser.show(true);
					}
				}};
				// Only an existing target asks for confirmation; otherwise the listener is called
				// directly with OK, which starts the copy at once.
				if (FileUtils.exists(tar)) {
					String s = AppContext.getInstance().toDisplayPath(tar);
					s = StringUtils.format(StringTable.confirmOverwriteFormat, new String[] { s });
					Dialogs.showConfirm(StringTable.confirmTitle, s, r);
				}
				else {
					r.commandAction(Dialogs.okCommand, null);
				}

		}
	}

	private void renameItem(final FileEntry item) {
		String s;
		if (nameMapper != null) {
			s = nameMapper.toDisplayName(item.name);
		}
		else {
			s = item.name;
		}

		// The user edits the name without its extension. The extension is added back unless the
		// typed name already ends with it, compared without regard to case.
		final String ext = FileUtils.getExtension(s);
		
		s = FileUtils.stripExtension(s);

		final InputDialog r = new InputDialog(StringTable.renameTitle, StringTable.renamePrompt, s) {
			public void commandAction(Command c, Displayable d) {
				final InputDialog theDialog = (InputDialog)d;
				if (c == App.cancelCommand) {
					browser.show(false);
				}
				else {
					TaskScheduler.start(new BackgroundTask() {
						public void execute() {
							String s = theDialog.getInput();

							if (s != null) {
								if (nameMapper != null) {
									// The mapper turns the typed display name back into a file
									// name, using the old name for reference.
									s = browser.nameMapper.toFileName(s, item.name);
								}
								
								if (!s.toLowerCase().endsWith(ext.toLowerCase())) {
									s = s + ext;
								}
	
								FileUtils.rename(item.path, s);
							}
						}
						public void onDone() {
							if (error == null) {
								browser.show(true);
							}
							else {
								Log.reportError(StringTable.renameFailed, error);
							}
						}
					});
				}
			}
		};
		r.open();
	}

	private void createFolder() {
		InputDialog r = new InputDialog(StringTable.newFolderTitle, StringTable.newFolderPrompt, "") {
			public void commandAction(Command c, Displayable d) {
				final InputDialog theDialog = (InputDialog)d;
				if (c == App.cancelCommand) {
					browser.show(false);
				}
				else {
					TaskScheduler.start(new BackgroundTask() {
						public void execute() {
							String s = theDialog.getInput();
							if (s != null) {
								// Relies on currentPath ending with "/". An empty input creates a
								// folder path ending in two slashes.
								FileUtils.createDirectory(currentPath + s + "/");
							}
						}
						public void onDone() {
							if (error == null) {
								browser.show(true);
							}
							else {
								Log.reportError(StringTable.createFolderFailed, error);
							}
						}
					});
				}
			}
		};
		r.open();
	}

	public abstract void onFileSelected(String path);
	
	public abstract void onCustomCommand(Command cmd, String path);
	
	public abstract void onDismiss();

	/**
	 * Types: 1 is the parent row, 2 a directory, 3 a file or a chosen entry. Navigation needs flag
	 * 1; choosing a file always calls onFileSelected.
	 */
	private void selectItem(FileEntry f) {
		String s;
		try {
			switch (f.type) {
			case 1:
				if ((this.flags & 1) == 0) {
					return;
				}
				s = f.path;
				int i = s.lastIndexOf('/', s.length() - 2);
				if (i != -1) {
					s = s.substring(0, i + 1);
					currentPath = s;
					show(true);
				} else {
					Log.logError("Parent: load null!");
				}
				break;
			case 2:
				if ((this.flags & 1) == 0) {
					return;
				}
				s = f.path;
				currentPath = s;
				show(true);
				break;
			case 3:
				s = f.path;
				selectedPath = s;
				onFileSelected(s);
				break;
			}
		} catch (Exception e) {
			Log.logErrorDetail("onItemSelected", e);
		}
	}

	/**
	 * A running load is told to stop through loading, which loadDirectory checks after each entry.
	 * The new load starts only after waiting for it.
	 */
	private void loadDirAsync() {
		// The join blocks the calling thread, and any failure while waiting is ignored before the
		// flag is cleared.
		if (loadTask != null) {
			loading = true;
			if (loadTask.isRunning()) {
				try {
					loadTask.join();
				} catch (Exception e) {
					;
				}
			}
			loading = false;
		}
		// Unlike showWithSelection, this load does not bring the list to the front. It fills the
		// list that is already shown.
		loadTask = new Worker("loadDirAsync: " + this.currentPath, true) {
			public void execute() throws TaskException {
				loadDirectory(0);
			}
		};
		loadTask.start();
	}

	class FileEntry {
		public int type;
		public String path;
		public String name; // of the item, displayed name
		
		public FileEntry(int type, String path, String name) {
			this.type = type;
			this.path = path;
			this.name = name;
		}
	}

	private Image iconForFile(String name) {
		if (name.endsWith(".trk")) {
			return IconLoader.load("track.svg");
		}
		if (name.endsWith(".gpx")) {
			return IconLoader.load("track.svg");
		}
		return IconLoader.load("file.svg");
		
	}

	private void loadDirectory(final int lastIndex) throws TaskException {
		String d = currentPath;
		try {
			// The root commands are removed first so that they exist only while the top level is
			// listed.
			list.removeCommand(addRootCommand);
			list.removeCommand(removeAllRootsCommand);

			// the top of the file system ("/" where the app's folders are plain paths) lists the roots
			if ((d == null) || d.equals("file:///") || d.equals("file://") || d.equals("/") || (d.length() == 0)) {
				list.addCommand(addRootCommand);
				list.addCommand(removeAllRootsCommand);
				listRoots();
				return;
			}

			if ((flags & 1) != 0) {
				// The parent row carries the current directory; selectItem works out its parent
				// from it.
				list.append("..", IconLoader.load("up.svg"), new FileEntry(1, d, null), false, null, parentCommands);
			}

			boolean mergedDir = false;
			// With flag 0x20 a file-type row for the current directory itself is added, so
			// choosing it hands the directory to onFileSelected. Files are then left out and only
			// directories are listed.
			if ((flags & 0x20) != 0) {
				mergedDir = true;
				String label = "Verzeichnis w\u00e4hlen \"" + d + "\"";
				list.append(label, IconLoader.load("dummy.svg"), new FileEntry(3, d, d), true, nameMapper, null);
			}

			if (this.extraEntries != null && this.rootPath.equals(this.currentPath)) {
				for (int x=0; x<extraEntries.length; x++) {
					String q = this.extraEntries[x];
					list.append(q, iconForFile(q), new FileEntry(3, q, q), true, nameMapper, null);
				}
			}

			FileList scanner = new FileList(0, new String[] { d }, 1);
			FileList.Entry[] entries = scanner.list(orderMode);
			for (int x=0; x<entries.length; x++) {
				FileList.Entry entry = entries[x];
				if (entry.isDirectory) {
					/* directory */
					if ((flags & 1) == 0 || entry.getName().contains(".")) {
						continue;
					}
					list.append(entry.getName(), IconLoader.load("directory.svg"), new FileEntry(2, entry.getPath(), entry.getName()), true, null, directoryCommands);
				}
				else {
					/* files are only listed when no directory is being chosen */
					if (mergedDir || !this.acceptsFile(entry.getName())) {
						continue;
					}
					list.append(entry.getName(), iconForFile(entry.getName()), new FileEntry(3, entry.getPath(), entry.getName()), true, nameMapper, fileCommands);
				}
				// Stops early when loadDirAsync has asked the running load to end.
				if (loading) {
					return;
				}
			}
		} catch (Exception e) {
			Log.logErrorDetail("loadDirSync() ", e);
			e.printStackTrace();
			// The failure is rethrown as a TaskException carrying the path, so the task that
			// called this can report it.
			throw new TaskException(StringTable.loadDirectoryFailed, d);
		}
	}

	private void listRoots() {
		Enumeration<FileRoot> e = javax.microedition.io.a.FileSystemRegistry.listRoots();
		while (e.hasMoreElements()) {
			String root;
			root = e.nextElement().toString();
			list.append(root, IconLoader.load("drive.png"), new FileEntry(2, "file:///" + root, null), false, null, null);
		}
		String[] roots = getAdditionalRoots();
		for (int x=0; x<roots.length; x++) {
			String root = roots[x];
			if (root.trim().length() > 8) {
				if (!root.endsWith("/")) {
					root = root + "/";
				}
				list.append(root.substring(8), IconLoader.load("drive.png"), new FileEntry(2, root, null), false, null, null);
			}
		}
	}
	
	private static void cleanAdditionalRoots() {
		try {
			Settings.getInstance().set("AdditionalRoots", "");		
		}
		catch (Exception e) {
			Log.logErrorDetail("cleanAdditionalRoots", e);
		}
	}

	private static void addAdditionalRoot(String s) {
		try {
			// Writability is tested by creating and deleting a "testdir" folder. If that fails,
			// the error is reported and the root is not stored.
			String s2 = StringUtils.appendPath(s, "testdir");
			FileUtils.createDirectory(s2);
			FileUtils.delete(s2);
		} catch (Exception e) {
			try {
				Log.reportError("Auf \"" + s + "\" kann nicht geschrieben werden!", e);
			} catch (Exception ex) {
				Log.logErrorDetail("cleanAdditionalRoots", ex);
			}
			return;
		}

		try {
			String ara = Settings.getInstance().get("AdditionalRoots");

			if (ara != null) {
				if (("@" + ara).contains("@" + s + "@")) {
					return;
				}
			}
			else {
				ara = "";
			}

			ara = ara + s + "@";
			Settings.getInstance().set("AdditionalRoots", ara);

		} catch (Exception e) {
			Log.logErrorDetail("cleanAdditionalRoots", e);
		}
	}


	/**
	 * Returns an empty array when nothing is stored or the settings cannot be read.
	 */
	static private String[] getAdditionalRoots() {
		try {
			String ara = Settings.getInstance().get("AdditionalRoots");
			if (ara == null) {
				return new String[0];
			}
			return StringUtils.split(ara, 64, 99);
		}
		catch (Exception e) {
			Log.logErrorDetail("getAdditionalRoots", e);
			return new String[0];
		}
	}
}
