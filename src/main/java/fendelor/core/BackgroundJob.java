package fendelor.core;

import shared.onyx.app.TaskScheduler;

/** A job started once on a background thread. */
public abstract class BackgroundJob implements Runnable {

	public void start() {
		TaskScheduler.execute(this);
	}
}
