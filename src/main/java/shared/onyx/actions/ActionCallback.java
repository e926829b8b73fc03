package shared.onyx.actions;

/** Runs a chosen action with its payload. */
public interface ActionCallback {
	void run(Object payload);
}
