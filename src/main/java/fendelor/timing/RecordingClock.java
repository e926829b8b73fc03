/*
 * Measures recording time as closed intervals summed in recorded plus one open interval that began
 * at since, so the value grows between ticks without a counter. start, pause, resume and stop all
 * run under the instance lock, while the daemon timer thread calls tick once per second to push
 * whole seconds to the listeners.
 */
package fendelor.timing;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import shared.onyx.track.Track;

import fendelor.timing.values.TimeValue;
import fendelor.timing.values.ValueType;

/**
 * Times the recording of a track: counts while recording, holds while paused, and tells the
 * listeners every second. Starting again with the same track continues the count.
 */
public class RecordingClock {
	private static RecordingClock instance;

	private final Vector<RecordingTimeListener> listeners = new Vector<RecordingTimeListener>();
	private Track track;
	private long recorded;
	private long since = -1;
	private Timer timer;

	public static synchronized RecordingClock getInstance() {
		if (instance == null)
			instance = new RecordingClock();
		return instance;
	}

	public void addListener(RecordingTimeListener listener) {
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	/** True from start to stop, pauses included. */
	public synchronized boolean isRunning() {
		return track != null;
	}

	public synchronized TimeValue getValue(ValueType type) {
		// The open interval is added only while running; e.g. recorded 5000 and since 2000 ms ago
		// gives 7000.
		return new TimeValue(recorded + (since >= 0 ? System.currentTimeMillis() - since : 0));
	}

	public synchronized void start(Track track) {
		if (track != this.track) {
			this.track = track;
			recorded = 0;
		}
		resume();
	}

	public synchronized void pause() {
		if (since >= 0) {
			recorded += System.currentTimeMillis() - since;
			// -1 marks paused, so a second pause adds nothing again.
			since = -1;
		}
		tick();
	}

	public synchronized void resume() {
		if (since < 0)
			since = System.currentTimeMillis();
		// The timer is created once per run and pause does not cancel it, so it keeps reporting
		// the held value while paused; only stop cancels it.
		if (timer == null) {
			timer = new Timer("RecordingClock", true);
			timer.schedule(new TimerTask() {
				public void run() {
					tick();
				}
			}, 1000, 1000);
		}
	}

	public synchronized void stop(Track track) {
		if (timer != null)
			timer.cancel();
		timer = null;
		this.track = null;
		recorded = 0;
		since = -1;
		tick();
	}

	private void tick() {
		// Truncates, so 1999 ms reports 1.
		int seconds = (int) (getValue(ValueType.DURATION).millis / 1000);
		for (int i = 0; i < listeners.size(); i++)
			listeners.elementAt(i).onTimeChanged(seconds);
	}
}
