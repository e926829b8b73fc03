package shared.onyx.app;

/** Priorities for background work; each runs at its own thread priority. */
public enum SchedulerPriorities {
	FOREGROUND(Thread.MAX_PRIORITY),
	CALLBACK(8),
	LOCATION(7),
	GPS(7),
	NORMAL(Thread.NORM_PRIORITY),
	DEFAULT(Thread.NORM_PRIORITY),
	NETWORK(4),
	WEB(4),
	BACKGROUND(3),
	LOW(3),
	LONG_RUNNING(2),
	DEFERRED(Thread.MIN_PRIORITY);

	public final int threadPriority;

	SchedulerPriorities(int threadPriority) {
		this.threadPriority = threadPriority;
	}
}
