package shared.onyx.app;

import java.util.Vector;

/**
 * Background work that waits while the queue is held (a new queue starts held). On release the
 * waiting tasks run, higher priority first, at most the given number at a time. Running the
 * queue as a Runnable releases it.
 */
public class TaskQueue implements Runnable {

	public static final SchedulerPriorities DEFAULT = SchedulerPriorities.DEFAULT;

	private final int parallel;
	private final Vector<Runnable> tasks = new Vector<Runnable>();
	private final Vector<SchedulerPriorities> priorities = new Vector<SchedulerPriorities>();
	private boolean held = true;
	private int running;

	public TaskQueue(int parallel) {
		this.parallel = Math.max(1, parallel);
	}

	public synchronized void hold() {
		held = true;
	}

	public void release() {
		synchronized (this) {
			held = false;
		}
		startWorkers();
	}

	public void run() {
		release();
	}

	public void post(Runnable task, SchedulerPriorities priority) {
		if (priority == null)
			priority = DEFAULT;
		synchronized (this) {
			int i = 0;
			while (i < priorities.size() && priorities.elementAt(i).ordinal() <= priority.ordinal())
				i++;
			tasks.insertElementAt(task, i);
			priorities.insertElementAt(priority, i);
		}
		startWorkers();
	}

	private void startWorkers() {
		while (true) {
			final SchedulerPriorities priority;
			synchronized (this) {
				if (held || running >= parallel || tasks.isEmpty())
					return;
				running++;
				priority = priorities.firstElement();
			}
			TaskScheduler.schedule(new Runnable() {
				public void run() {
					Runnable next;
					while ((next = take()) != null) {
						try {
							next.run();
						} catch (Throwable e) {
							Log.logErrorDetail("Task " + next + " failed", e);
						}
					}
				}
			}, priority);
		}
	}

	/** The next task, or null (and one worker less) when the queue is held or empty. */
	private synchronized Runnable take() {
		if (held || tasks.isEmpty()) {
			running--;
			return null;
		}
		priorities.removeElementAt(0);
		return tasks.remove(0);
	}
}
