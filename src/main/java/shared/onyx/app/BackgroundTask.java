package shared.onyx.app;

/**
 * Work in two parts: the first runs on a background thread, then the second on the UI thread.
 * Callers override one method of each part; the names of a part stand for one another (each one
 * hands on to the next). An exception from the work is kept in error for the second part.
 */
public abstract class BackgroundTask {

	protected Throwable error;
	/** The same exception under the name some tasks read. */
	protected Throwable failure;
	/** When set, the second part waits for complete() instead of the end of the work. */
	private final boolean completesItself;

	public BackgroundTask() {
		this(false);
	}

	public BackgroundTask(boolean completesItself) {
		this.completesItself = completesItself;
	}

	/** Runs on the calling thread before the work. */
	public void onStart() {
		onPrepare();
	}

	public void onPrepare() {
	}

	public void run() throws Exception {
		doInBackground();
	}

	public void doInBackground() throws Exception {
		execute();
	}

	public void execute() throws Exception {
		doWork();
	}

	public void doWork() throws Exception {
		runInBackground();
	}

	public void runInBackground() throws Exception {
	}

	public void onFinished() {
		onComplete();
	}

	public void onComplete() {
		onDone();
	}

	public void onDone() {
		done();
	}

	public void done() {
		onPostExecute();
	}

	public void onPostExecute() {
	}

	/** Ends a task made with completesItself: its second part now runs on the UI thread. */
	public void complete() {
		TaskScheduler.finish(this);
	}

	boolean completesItself() {
		return completesItself;
	}
}
