package javax.microedition.ui;

import android.os.Handler;
import android.os.Looper;

/** Runs tasks on the main (UI) thread. */
public class TaskRunner {
	public static final TaskRunner instance = new TaskRunner();

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Queues the task on the UI thread. */
	public boolean post(Runnable task) {
		return handler.post(task);
	}

	public boolean postDelayed(Runnable task, long delayMillis) {
		return handler.postDelayed(task, delayMillis);
	}

	/** Runs the task at once when called on the UI thread, else queues it there. */
	public void runOnUiThread(Runnable task) {
		if (isUiThread()) {
			task.run();
		} else {
			handler.post(task);
		}
	}

	public static boolean isUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
