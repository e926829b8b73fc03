/*
 * Lists the items a DownloadSource offers as check boxes, loads them in a background task each
 * time the form is shown, and lets the user download the checked ones or remove installed ones.
 * Installed items appear as a disabled, pre-checked box inside a Row with a remove button, and the
 * list reloads once removal completes. The download command first counts the checked boxes. For
 * each checked box it then opens a DownloadProgressForm and schedules a background download that
 * feeds it progress. A shared counter raises one completion notice once that many downloads have
 * finished without error.
 */
package fendelor.download;

import javax.microedition.ui.StyledForm;
import javax.microedition.ui.Item;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.StringUtils;
import shared.onyx.app.TaskScheduler;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ButtonItem;
import shared.onyx.microedition.lcdui.FormStyle;
import shared.onyx.microedition.lcdui.Cell;
import shared.onyx.microedition.lcdui.Row;
import shared.onyx.microedition.lcdui.navigation.BackTarget;
import shared.onyx.net.ProgressListener;
import shared.onyx.net.ProgressStatus;

import fendelor.apps.common.AppContext;
import fendelor.content.ContentManager;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;

public class DownloadListForm extends StyledForm implements CommandListener {
	private DownloadSource itemSource = null;
	/**
	 * Filled by the background task in loadItems. commandAction indexes it by form position, which
	 * lines up because loadItems appends exactly one form item per entry, in order.
	 */
	private DownloadItem items[];
	private static final Command downloadCommand = new Command(StringTable.download, 1, 2);

	public DownloadListForm(DownloadSource itemSource) {
		super(itemSource.getTitle(),FormStyle.DEFAULT);
		setTicker(null);
		this.itemSource = itemSource;

		a(downloadCommand);
		a(App.backCommand);

		a(this);
	}
	
	@Override
	public void show(BackTarget context) {
		super.show(context);
		// Reloading on every show makes removals and finished installs appear without extra
		// bookkeeping.
		loadItems();
	}

	private void loadItems() {
		setTicker(new Ticker(StringTable.download + "..."));
		
		// Clears old rows first so that onComplete's appends do not duplicate a previous load.
		deleteAll();
		TaskScheduler.schedule(new BackgroundTask() {

			@Override
			public void doInBackground() {
				items = itemSource.getDownloadableItems();
			}

			@Override
			public void onComplete() {
				setTicker(null);
				if (items == null) {
					// error is the BackgroundTask's own field, so this reports whatever the source
					// threw, if anything.
					Log.reportError("Error no getDownloadableItems found!", error);
				} else {
					for (int i = 0; i < items.length; i++) {
						DownloadListForm.this.b(buildItemRow(items[i]));
					}
				}
			}

		});
	}

	// Rounds down to two decimals
	private String formatSize(final long size) {
		// Uses decimal units, and the comparisons are strict. For example, 1,234,567 bytes exceeds
		// 1,000,000, so 1.234567 * 100 = 123.4567 truncates to 123, giving "1.23MB". Exactly
		// 1,000,000 bytes stays in the KB branch as "1000.0KB".
		if (size > 1000 * 1000 * 1000) {
			return "" + ((double) ((int) (size / (1000 * 1000 * 1000.0) * 100)) / 100) + "GB";
		} else if (size > 1000 * 1000) {
			return "" + ((double) ((int) (size / (1000 * 1000.0) * 100)) / 100) + "MB";
		} else {
			return "" + ((double) ((int) (size / (1000.0) * 100)) / 100) + "KB";
		}
	}

	private Item buildItemRow(final DownloadItem item) {

		// A single-entry choice group whose index 0 carries the checked state that commandAction
		// reads.
		final ChoiceGroup choice = new ChoiceGroup("", 2, new String[] { item.getTitle() + " (" + formatSize(item.getSize()) + ")" }, null);
		if (item.isInstalled()) {
			choice.setSelectedIndex(0, true);
			// Installed items show as checked but cannot be toggled. Wrapping them in a Row also
			// makes commandAction skip them, because they are no longer a ChoiceGroup.
			choice.setEnabled(false);
			final ButtonItem btn5 = new ButtonItem("X", StringUtils.format(StringTable.removeNamed, new String[] { item.getName() })) {
				@Override
				protected void onClick() {
					// The callback rebuilds the list, so the removed item reappears as an
					// unchecked, downloadable box.
					ContentManager.getInstance().remove(item.getId(), new Runnable() {
						@Override
						public void run() {
							loadItems();
						}
					});
				}
			};
			// red
			btn5.setColor(-0xf800);

			return new Row(new Cell[] { new Cell(choice, 200), new Cell(btn5, 1) });
		}
		return choice;
	}

	/**
	 * Called from the progress listener once a status reports done. This version just opens the
	 * home page.
	 */
	protected void onItemSelected(DownloadItem item) {
		App.openPage(AppContext.getHome());
	}

	@Override
	public void commandAction(final Command cmd, Displayable disp) {
		try {
			if (cmd == App.backCommand) {
				returnToPrevious();
			} else if (cmd == downloadCommand) {
				setTicker(null);
				int selected_items_count=0;
				// The first pass only counts checked boxes, so that the completion handlers know
				// how many successes to wait for.
				for (int i = 0; i < size(); i++) {
					if (!(get(i) instanceof ChoiceGroup)) continue; // installed rows are a Row
					ChoiceGroup choice = (ChoiceGroup) get(i);
					if (choice.isSelected(0)) {
						selected_items_count++;
					}
				}
				// [0]: finished downloads, [1]: selected downloads
				final int[] counts={0,selected_items_count};
				// With nothing checked, the command just leaves the form.
				if(selected_items_count==0) {
				  returnToPrevious();
				  return;
				}

				for (int i = 0; i < size(); i++) {
					if (!(get(i) instanceof ChoiceGroup)) continue; // installed rows are a Row
					ChoiceGroup choice = (ChoiceGroup) get(i);
					if (choice.isSelected(0)) {
						// Looks up items[i] by the form index, relying on the one-row-per-item
						// alignment built in loadItems.
						final DownloadItem item = items[i];
						final String name = item.getName();

						setTicker(null);
						setTicker(new Ticker(StringTable.download + ": " + name));

						final DownloadProgressForm progressForm = new DownloadProgressForm(StringTable.download + ": " + name, item);
						// Each checked item gets its own progress form, shown immediately while
						// its download is still being scheduled.
						progressForm.show((BackTarget) null);

						// Each download runs as a separate task. The listener below runs on the
						// task's thread, which is why appendProgress posts its updates to the UI
						// thread.
						TaskScheduler.schedule(new BackgroundTask() {

							@Override
							public void doInBackground() throws Exception {
								item.download(new ProgressListener() {

									@Override
									public boolean onProgress(int percent, ProgressStatus status) {
										progressForm.appendProgress(percent, status);
									    if (status != null && status.done){
											onItemSelected(item);
										}
									    return false;
									}
								});
							}

							@Override
							public void onComplete() {
								setTicker(null);
								// Closes both the progress form and this list once the task ends,
								// whether it failed or not.
								progressForm.returnToPrevious();
								DownloadListForm.this.returnToPrevious();
								if (error != null) {
									Log.reportError(StringTable.downloadFailed, error);
								} else {
								  // A final array lets every anonymous task share and bump one
								  // counter. With 3 checked items, counts starts as {0,3} and the
								  // notice appears after the third successful download. If any
								  // download fails, counts[0] never reaches 3 and no notice is
								  // shown.
								  counts[0]++;
								  if(counts[0]==counts[1]) {
									if(!progressForm.isCancelled()) {
									  Dialogs.showNotice(StringTable.infoTitle,StringTable.downloadComplete);
									}
								  }
								}
							}

						});
					}
				}

			}
		} catch (Exception e) {
			// Covers failures while setting up downloads. Failures inside a task are reported in
			// its onComplete instead.
			Log.reportError(StringTable.downloadFailed, e);
		}
	}

}
