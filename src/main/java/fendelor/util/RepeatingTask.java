package fendelor.util;

import shared.onyx.app.SchedulerPriorities;
import shared.onyx.app.TaskScheduler;

/**
 * UI work that runs after a number of ticks (TICK_MS each) and can be postponed with wake();
 * onTick runs on the UI thread and may reschedule(). Started by TaskScheduler.current.register.
 */
public abstract class RepeatingTask implements Runnable {

	public static final int TICK_MS = 250;

	private final int ticks;
	private volatile long due;
	private volatile boolean waiting;

	public RepeatingTask(int ticks) {
		this.ticks = ticks;
	}

	public abstract void onTick();

	/** Starts the wait (register calls this on the UI thread). */
	public void run() {
		reschedule();
	}

	public synchronized void reschedule() {
		due = System.currentTimeMillis() + (long) ticks * TICK_MS;
		if (!waiting) {
			waiting = true;
			waitFor(ticks * TICK_MS);
		}
	}

	/** Postpones the next tick by the full interval. */
	public void wake() {
		due = System.currentTimeMillis() + (long) ticks * TICK_MS;
	}

	private void waitFor(long delay) {
		TaskScheduler.schedule(new Runnable() {
			public void run() {
				long left = due - System.currentTimeMillis();
				if (left > 0) {
					waitFor(left);
					return;
				}
				synchronized (RepeatingTask.this) {
					waiting = false;
				}
				TaskScheduler.current.register(new Runnable() {
					public void run() {
						onTick();
					}
				});
			}
		}, SchedulerPriorities.DEFAULT, (int) Math.max(1, delay));
	}
}
