package app.map;

import java.io.File;

import shared.onyx.app.Log;
import shared.onyx.app.StringUtils;
import shared.onyx.app.TaskScheduler;
import shared.onyx.lang.StringTable;

import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;

/**
 * Deletes a map or overlay, or clears its loaded tiles, in the background. confirm() asks first.
 * Hooks run in this order: process on the worker, then onExecuted (on success), onDone, onFinished,
 * onSelect (after a cleared cache the map is selected again) and onClose on the UI thread.
 */
public class LayerAction {
	private final LayerSource source;
	private final LayerActions mode;
	protected final MapBrowser browser;
	private Runnable next;

	public LayerAction(LayerSource source, LayerActions mode, MapBrowser browser) {
		this.source = source;
		this.mode = mode;
		this.browser = browser;
	}

	public LayerActions getMode() {
		return mode;
	}

	/** Runs r on the UI thread after the action. */
	public LayerAction then(Runnable r) {
		next = r;
		return this;
	}

	public void confirm() {
		String question = StringUtils.format(mode == LayerActions.Delete ? StringTable.deleteLayerQuestion : StringTable.clearCacheQuestion,
				new String[] { source.getName() });
		Dialogs.showQuestion(StringTable.notice, question, new javax.microedition.ui.CommandListener() {
			@Override
			public void commandAction(javax.microedition.ui.Command cmd, javax.microedition.ui.Displayable screen) {
				if (cmd == Dialogs.yesCommand) {
					execute();
				} else {
					onClose(source);
				}
			}
		});
	}

	public void start() {
		execute();
	}

	public void execute() {
		App.setBusy(true, StringTable.processing);
		TaskScheduler.runInBackground(new Runnable() {
			@Override
			public void run() {
				Exception failure = null;
				try {
					apply();
					process(source);
				} catch (Exception e) {
					failure = e;
				}
				final Exception error = failure;
				App.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						App.setBusy(false, null);
						boolean ok = error == null;
						if (ok) {
							onExecuted(source);
						}
						onDone(ok);
						onFinished(ok);
						if (ok && mode == LayerActions.ClearCache && source.getMap() != null) {
							onSelect(source);
						}
						onClose(source);
						if (error != null) {
							Log.reportError(error.getMessage(), error);
						}
						if (next != null) {
							next.run();
						}
					}
				});
			}
		});
	}

	/** Deletes the folder, or only the tile folders below it. */
	protected void apply() throws Exception {
		String path = source.getPath();
		if (path == null) {
			return;
		}
		File dir = new File(path);
		if (mode == LayerActions.Delete) {
			if (!deleteTree(dir)) {
				throw new Exception(StringTable.deleteFailed + " " + path);
			}
		} else {
			clearTiles(dir);
			TileCache.release();
		}
	}

	private static void clearTiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) {
				if (f.getName().equals("tiles")) deleteTree(f);
				else clearTiles(f);
			}
		}
	}

	static boolean deleteTree(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) deleteTree(c);
		}
		return !f.exists() || f.delete();
	}

	protected void process(LayerSource source) throws Exception {
	}

	protected void onExecuted(LayerSource source) {
	}

	protected void onDone(boolean ok) {
	}

	protected void onFinished(boolean done) {
	}

	protected void onSelect(LayerSource source) {
	}

	protected void onClose(LayerSource source) {
	}
}
