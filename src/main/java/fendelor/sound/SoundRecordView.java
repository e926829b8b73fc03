/*
 * Abstract form that records a sound file named after its name field, with one button that both
 * starts and stops, and startTime as the on/off state (0 means idle). Starting builds a path in
 * the sounds directory from nameField.f() and the audio service's recording extension, starts a
 * recorder and schedules a 100 ms timer task. That task hands progress updates to the UI thread
 * and stops the recording at 30 seconds. Stopping stops and releases the recorder, reports the
 * path through onRecordingSaved, cancels the task and resets the state. The back command also
 * stops before returning to the previous screen.
 */
package fendelor.sound;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.ui.Form;
import javax.microedition.ui.Gauge;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import core.device.Device;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ButtonItem;
import shared.onyx.platform.AudioService;
import shared.onyx.platform.SoundRecorder;
import shared.onyx.app.Log;
import shared.onyx.app.StringUtils;

import fendelor.apps.common.AppContext;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;

/**
 * Dialog zum Aufzeichnen von Sprachnotizen.
 */
public abstract class SoundRecordView extends Form implements CommandListener {

	/**
	 * Unused; this dialog only adds the back command.
	 */
	private static final Command defaultCommand = new Command(StringTable.ok, 5, 1);
	
	/**
	 * Non-null only between a successful start and the next stop; stopRecording uses it to decide
	 * whether there is a path to report.
	 */
	private SoundRecorder recorder;
	
	/** Startzeitpunkt der Aufzeichnung */
	private long startTime; // 0 = off
	
	/** Timer für Aufzeichnungs-Status */
	private Timer timer = new Timer();
	/**
	 * Task of the current recording; replaced on each start and cancelled and cleared on stop,
	 * while the shared timer itself keeps running.
	 */
	private TimerTask updateTask;
	
	/** Pfad für Sounddatei */
	private String recordPath;

	/** Rückkehr-Screen */
	private Displayable returnTo;
	
	/** Namensfeld für Aufnahme */
	private TextField nameField;
	
	/** Status-Anzeige */
	private StringItem statusLabel;
	
	/** Anzeige für Aufzeichnungsfortschritt */
	private Gauge progressGauge;
	
	/** Knopf für Aufzeichnung */
	private ButtonItem toggleItem;
	

	public SoundRecordView (Displayable returnTo, String basename) {
		super(StringTable.soundRecordTitle);
		this.returnTo = returnTo;
		a(App.backCommand);
		a(this);
		
		this.nameField = new TextField(StringTable.name, basename, 100, 1);
		this.b(nameField);
		
		this.statusLabel = new StringItem(null, StringTable.recordingStatus);
		this.b(statusLabel);
		
		this.progressGauge = new Gauge(null, false, 100, 0);
		this.b(progressGauge);
		
		toggleItem = new ButtonItem(StringTable.startRecording) {
			@Override
			protected void onClick () {
				toggleRecording();
			}
		};
		this.b(toggleItem);
	}
	

	/**
	 * Chooses the action by startTime, so the same button starts and stops. Any exception from
	 * either path is reported under the dialog title instead of leaving the click handler.
	 */
	private void toggleRecording () {
		try {
			if (startTime == 0) {
				startRecording();
			} else {
				stopRecording();
			}
		} catch (Exception e) {
			Log.reportError(StringTable.soundRecordTitle, e);
		}
	}


	private void startRecording () {
		AudioService f = Device.getInstance().getAudio();
		// Without an audio service nothing changes, so the button keeps its start label.
		if (f == null)
			return;
		// Example: with a field value of Hike and extension ext, the path is the sounds directory
		// joined with Hike.ext.
		recordPath = StringUtils.joinPath(AppContext.getInstance().getDirectory("sounds"), (nameField.f() + "." + f.getRecordingExtension()));
		recorder = f.createRecorder(recordPath);
		// A null recorder shows a notice and leaves startTime at 0, so the next click tries to
		// start again.
		if (recorder == null) {
			Dialogs.showNotice(StringTable.notice, StringTable.recorderUnavailable);
			return;
		}
		recorder.start();
		// startTime is set only after start() returns, so a throwing start leaves the dialog idle.
		startTime = System.currentTimeMillis();
		updateTask = new TimerTask() {
			@Override
			public void run () {
				App.runOnUiThread(new Runnable() {
					@Override
					public void run () {
						// Rechecks startTime on the UI thread because a stop may have run between
						// the timer firing and this runnable executing.
						if (startTime > 0) {
							long duration = System.currentTimeMillis() - startTime;
							final int maxDuration = 30000;
							// The gauge runs from 0 to 100 over 30000 ms: after 4500 ms it shows
							// 100*4500/30000 = 15. The multiplication is done in long before the
							// cast.
							progressGauge.setValue((int)(100 * duration / maxDuration));
							statusLabel.b(StringTable.recordingStatus + ", " + StringTable.recordingDuration + " " + duration/1000 + "s");
							// Reaching the limit stops and saves automatically; stopRecording
							// resets startTime, so later queued runs do nothing.
							if (duration >= maxDuration) {
								try {
									stopRecording();
								} catch (Exception e) {
									Log.logError("SoundRecordView - Stop max.Time " + e);
								}
							}
						}
					}
				});
			}
		};
		// First update after 100 ms, then every 100 ms until the task is cancelled.
		timer.schedule(updateTask, 100, 100);
		toggleItem.setLabel(StringTable.stopRecording);
	}


	private void stopRecording () {
		// Can run while idle: without a recorder nothing is reported, and the remaining steps only
		// reset state. The back command relies on this.
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
			// The path is reported only after stop and release have returned, and only once per
			// recording because recorder was cleared just before.
			onRecordingSaved(recordPath);
		}
		if (updateTask != null)
			updateTask.cancel();
		updateTask = null;
		toggleItem.setLabel(StringTable.startRecording);
		startTime = 0;
	}
	

	/*
	 * Callbacks.
	 */
	

	protected abstract void onRecordingSaved (String path);
	
	
	/*
	 * Kommandos.
	 */
	

	/** Rückkehr zum Rückkehr-Screen */
	@Override
	public void commandAction (Command cmd, Displayable screen) {
		// Only the back command is handled. A running recording is stopped and reported before
		// switching to returnTo; if either step throws, the error is logged and this form stays
		// shown.
		if (cmd == App.backCommand) {
			try {
				stopRecording();
				App.getDisplay().setCurrent(returnTo);
			} catch (Exception e) {
				Log.logError("SoundRecordView - Back " + e);
			}
		}
	}

}
