package app.map;

import onyx.platform.Platform;
import onyx.time.Timestamps;
import shared.onyx.app.SchedulerPriorities;
import shared.onyx.app.TaskScheduler;
import shared.onyx.lang.StringTable;
import javax.microedition.ui.Command;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import fendelor.rating.SystemClock;

/**
 * Form that schedules itself as a long-running task. Subclasses do the work in runTask and
 * get the result in onFinished.
 */
public abstract class BackgroundTask extends javax.microedition.ui.Form implements Runnable, javax.microedition.ui.ItemStateListener,
		javax.microedition.ui.CommandListener {
	protected final static javax.microedition.ui.Command startCommand = new javax.microedition.ui.Command(StringTable.processing, 4, 3);
	protected final static javax.microedition.ui.Command resumeCommand = new javax.microedition.ui.Command(StringTable.resume, 1, 3);
	protected final static javax.microedition.ui.Command cancelCommand = new javax.microedition.ui.Command(StringTable.cancel, 2, 2);

	private boolean cancelled;

	protected javax.microedition.ui.ChoiceGroup[] infoItems;
	protected javax.microedition.ui.Gauge[] gauges;
	protected javax.microedition.ui.Item[] choiceItems;
	protected javax.microedition.ui.StringItem[] valueItems;
	protected javax.microedition.ui.StringItem[] extraItems;
	protected int count;

	protected javax.microedition.ui.Displayable previousScreen;
	protected int completed;
	protected int total;
	protected int limit;
	protected boolean silent = false;
	/** the time the task was created */
	protected long startTimeMs;

	protected BackgroundTask(String taskName, boolean hasCancel) {
		super(taskName);
		this.setTicker(null);
		// hide() returns to the screen that was shown when the task was made
		previousScreen = App.display() != null ? App.display().getCurrent() : null;

		setCancelable(false);

		a(hasCancel ? startCommand : resumeCommand);
		a(cancelCommand);

		a((javax.microedition.ui.CommandListener) this);
		setItemStateListener((javax.microedition.ui.ItemStateListener) this);

		// With a cancel command the task starts fresh, and without one it resumes silently.
		this.silent = !hasCancel;

		// startTimeMs stays 0 when the clock cannot be read. The nanoseconds are divided by
		// 1000000 to give milliseconds.
		try {
			// try to get the start timestamp
			startTimeMs = Timestamps.toNanos(SystemClock.getInstance().getTime()) / 1000000;
		} catch (Exception ex) {
		}
	}

	protected boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * Reallocates all five arrays and drops earlier items. It must be called before addItem, whose
	 * index must lie in 0 to count-1.
	 */
	protected void setItemCount(int count) {
		this.count = count;

		this.infoItems = new javax.microedition.ui.ChoiceGroup[this.count];
		this.gauges = new javax.microedition.ui.Gauge[this.count];
		this.choiceItems = new javax.microedition.ui.Item[this.count];
		this.valueItems = new javax.microedition.ui.StringItem[this.count];
		this.extraItems = new javax.microedition.ui.StringItem[this.count];
	}

	protected void addItem(int index, String label, String path, int percentComplete, boolean showWarning, boolean showSelect, String extraString, String extraString2) {
		gauges[index] = new javax.microedition.ui.Gauge(null, false, 100, 0);

		infoItems[index] = new javax.microedition.ui.ChoiceGroup("", 2);
		infoItems[index].append(label, path, null);

		gauges[index].setValue(percentComplete);

		b(infoItems[index]);

		if (extraString != null) {
			valueItems[index] = new javax.microedition.ui.StringItem(null, extraString);
			valueItems[index].setTextColor(-32768);
			b(valueItems[index]);
		}

		if (extraString2 != null) {
			extraItems[index] = new javax.microedition.ui.StringItem(null, extraString2);
			extraItems[index].setTextColor(-16776961);
			b(extraItems[index]);
		}

		b(gauges[index]);

		infoItems[index].setSelectedIndex(0, showWarning);
		infoItems[index].setEnabled(showSelect);

		infoItems[index].tag = index;
		infoItems[index].setItemObserver((javax.microedition.ui.ItemStateListener) this);
	}

	/**
	 * Uses decimal steps and truncates to one digit: 2560 gives "2,5 GB". Exactly 1000 stays "1000
	 * MB".
	 */
	public String formatSize(int mbytes) {
		if (mbytes > 1000) {
			int tenth = (mbytes % 1000) / 100;
			return (mbytes / 1000) + "," + tenth + " GB";
		}
		return mbytes + " MB";
	}

	@Override
	public void hide() {
		App.display().setCurrent(this.previousScreen);
	}

	/**
	 * infoString needs at least one slot. The return value is true while work is pending; for
	 * example, total 10 and completed 7 leave 3 pending.
	 */
	public boolean buildSummary(String[] infoString) {
		int todos = this.total - this.completed;

		String info = this.completed + " " + StringTable.summaryOf + this.total + " " + StringTable.summaryDone;
		infoString[0] = (todos > 0 ? info + todos + " " + StringTable.summaryPending : info);

		return (todos > 0);
	}

	protected boolean running;

	/**
	 * running is cleared in finally. All UI follow-up is posted to the UI thread.
	 */
	@Override
	public void run() {
		Exception failure = null;

		try {
			running = true;
			runTask();

		} catch (Exception ex) {
			failure = ex;
		} finally {
			running = false;

			final Exception ex = failure;
			App.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setTicker(null);

					if (Platform.current.hasProgressIndicator()) {
						App.progressIndicator.hide();
					}

					// A cancelled task gets no onFinished. An error is still shown.
					if (!cancelled) {
						hide();
						onFinished(!cancelled && ex == null);
					}

					showError(ex);
				}
			});
		}
	}

	protected void showError(Exception ex) {
		if (ex != null) {
			Dialogs.showError(StringTable.error, ex.getMessage());
		}
	}

	@Override
	public void cancel() {
		cancelled = true;

		hide();
	}

	/**
	 * Scheduled before the ticker is set, so the task may already be running when progress
	 * appears.
	 */
	protected void showProgress() {
		if (!canStart()) {
			return;
		}

		startCommand.setBusy(true);

		// run the task in the background
		TaskScheduler.schedule(this, SchedulerPriorities.LONG_RUNNING);

		this.setTicker(new javax.microedition.ui.Ticker(StringTable.processing + "..."));

		if (Platform.current.hasProgressIndicator()) {
			App.progressIndicator.show();
		}
	}

	@Override
	public void commandAction(javax.microedition.ui.Command command, javax.microedition.ui.Displayable disp) {
		// Cleared on every command, so a start or resume after a cancel runs normally.
		cancelled = false;

		if (command == startCommand && this.getTicker() == null) {
			showProgress();
		} else if (command == resumeCommand && this.getTicker() == null) {
			if (command instanceof Command) {
				command.setBusy(true);
			}

			TaskScheduler.schedule(this, SchedulerPriorities.LONG_RUNNING);
			this.setTicker(new javax.microedition.ui.Ticker(StringTable.resuming + "..."));
		} else if (command == cancelCommand) {
			this.cancel();
		} else {
			this.hide();
		}
	}

	@Override
	public void itemStateChanged(javax.microedition.ui.Item item) {

	}

	public abstract void onFinished(boolean success);

	public abstract void runTask() throws Exception;

	public boolean canStart() {
		return true;
	}
}
