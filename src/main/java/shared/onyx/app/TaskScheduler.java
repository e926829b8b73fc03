package shared.onyx.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on background threads and hands results back to the UI thread (the main Looper).
 * The many entry names stand for the same two operations: run now, or run at a priority (and
 * after a delay). The pools are made on demand, so work can be scheduled again after shutdown().
 */
public final class TaskScheduler {

	/** The scheduler of the running app; screens register their periodic UI work with it. */
	public static final TaskScheduler current = new TaskScheduler();

	private static ExecutorService workers;
	/** Location work (fixes, state changes of the GPS) runs one task after the other, in order. */
	private static ExecutorService location;
	private static ScheduledExecutorService timer;
	private static Handler uiHandler;

	private TaskScheduler() {
	}

	private static synchronized ExecutorService workers() {
		if (workers == null)
			workers = Executors.newCachedThreadPool(daemonThreads("task"));
		return workers;
	}

	private static synchronized ExecutorService location() {
		if (location == null)
			location = Executors.newSingleThreadExecutor(daemonThreads("location"));
		return location;
	}

	private static synchronized ScheduledExecutorService timer() {
		if (timer == null)
			timer = Executors.newSingleThreadScheduledExecutor(daemonThreads("timer"));
		return timer;
	}

	private static ThreadFactory daemonThreads(final String name) {
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	/** Runs r on the UI thread (at once when there is no main Looper, as in plain JVM code). */
	static void post(Runnable r) {
		Looper main = Looper.getMainLooper();
		if (main == null) {
			r.run();
			return;
		}
		synchronized (TaskScheduler.class) {
			if (uiHandler == null)
				uiHandler = new Handler(main);
		}
		uiHandler.post(r);
	}

	public static void execute(Runnable task) {
		schedule(task, SchedulerPriorities.DEFAULT);
	}

	public static void runInBackground(Runnable task) {
		schedule(task, SchedulerPriorities.DEFAULT);
	}

	public static void schedule(Runnable task) {
		schedule(task, SchedulerPriorities.DEFAULT);
	}

	public static void schedule(Runnable task, SchedulerPriorities priority) {
		(priority == SchedulerPriorities.LOCATION ? location() : workers()).execute(atPriority(task, priority));
	}

	public static void schedule(final Runnable task, final SchedulerPriorities priority, int delayMs) {
		timer().schedule(new Runnable() {
			public void run() {
				schedule(task, priority);
			}
		}, delayMs, TimeUnit.MILLISECONDS);
	}

	private static Runnable atPriority(final Runnable task, final SchedulerPriorities priority) {
		return new Runnable() {
			public void run() {
				Thread.currentThread().setPriority(priority != null ? priority.threadPriority : Thread.NORM_PRIORITY);
				try {
					task.run();
				} catch (Throwable e) {
					Log.logErrorDetail("Task " + task + " failed", e);
				}
			}
		};
	}

	public static void execute(BackgroundTask task) {
		schedule(task, SchedulerPriorities.DEFAULT);
	}

	public static void run(BackgroundTask task) {
		execute(task);
	}

	public static void start(BackgroundTask task) {
		execute(task);
	}

	public static void submit(BackgroundTask task) {
		execute(task);
	}

	public static void runInBackground(BackgroundTask task) {
		execute(task);
	}

	public static void schedule(BackgroundTask task) {
		execute(task);
	}

	public static void scheduleWithPriority(BackgroundTask task, SchedulerPriorities priority) {
		schedule(task, priority);
	}

	/** onStart now, the work in the background, then (unless the task completes itself) onFinished on the UI thread. */
	public static void schedule(final BackgroundTask task, SchedulerPriorities priority) {
		task.error = task.failure = null;
		try {
			task.onStart();
		} catch (Throwable e) {
			task.error = task.failure = e;
			finish(task);
			return;
		}
		schedule(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Throwable e) {
					task.error = task.failure = e;
				}
				if (!task.completesItself() || task.error != null)
					finish(task);
			}

			public String toString() {
				return task.toString();
			}
		}, priority);
	}

	static void finish(final BackgroundTask task) {
		post(new Runnable() {
			public void run() {
				try {
					task.onFinished();
				} catch (Throwable e) {
					Log.logErrorDetail("Task " + task + " failed to finish", e);
				}
			}
		});
	}

	/** Runs the given UI work (a Runnable) on the UI thread. */
	public void register(Object uiWork) {
		if (uiWork instanceof Runnable)
			post((Runnable) uiWork);
	}

	/** Stops all threads; queued and delayed work is dropped. */
	public static synchronized void shutdown() {
		if (workers != null)
			workers.shutdownNow();
		if (location != null)
			location.shutdownNow();
		if (timer != null)
			timer.shutdownNow();
		workers = null;
		location = null;
		timer = null;
	}
}
