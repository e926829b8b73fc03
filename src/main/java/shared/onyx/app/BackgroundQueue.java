package shared.onyx.app;

/** Background work of the map screen (handed to TaskScheduler at the priority). */
public final class BackgroundQueue {

	private BackgroundQueue() {
	}

	public static void submit(Runnable work, SchedulerPriorities priority) {
		TaskScheduler.schedule(work, priority);
	}
}
