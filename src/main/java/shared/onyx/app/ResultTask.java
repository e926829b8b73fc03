package shared.onyx.app;

/** A background task that computes a value and hands it, with any error, to the UI thread. */
public abstract class ResultTask extends BackgroundTask {

	private Object result;

	protected abstract Object compute() throws Exception;

	protected abstract void onComputed(Throwable error, Object result);

	public void run() throws Exception {
		result = compute();
	}

	public void onFinished() {
		onComputed(error, result);
	}
}
