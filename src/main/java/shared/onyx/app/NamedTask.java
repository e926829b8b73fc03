package shared.onyx.app;

/** A Runnable with a name (shown in the log when it fails). */
public abstract class NamedTask implements Runnable {

	private final String name;

	public NamedTask(String name) {
		this.name = name;
	}

	protected abstract void execute() throws Exception;

	public void run() {
		try {
			execute();
		} catch (Exception e) {
			Log.logErrorDetail(name + " failed", e);
		}
	}

	public String toString() {
		return name;
	}
}
