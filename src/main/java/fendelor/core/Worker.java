package fendelor.core;

import shared.onyx.app.Log;

/** A named background thread for one piece of work; a failure is reported with the name. */
public abstract class Worker extends Thread {

	public Worker(String name, boolean daemon) {
		super(name);
		setDaemon(daemon);
	}

	protected abstract void execute() throws Exception;

	public final void run() {
		try {
			execute();
		} catch (Exception e) {
			Log.reportError(getName(), e);
		}
	}

	public boolean isRunning() {
		return isAlive();
	}
}
