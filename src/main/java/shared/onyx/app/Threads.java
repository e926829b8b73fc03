package shared.onyx.app;

/** The thread a piece of work is handed to. */
public enum Threads {
	MAIN
}
