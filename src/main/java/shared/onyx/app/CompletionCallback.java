package shared.onyx.app;

/** Runs the given work once something has completed. */
public class CompletionCallback implements Runnable {

	private final Runnable work;

	public CompletionCallback(Runnable work) {
		this.work = work;
	}

	public void run() {
		work.run();
	}
}
