package shared.onyx.app;

/** Something to do later (for example when a dialog or download has finished). */
public interface Action {
	void execute();
}
