package shared.onyx.io;

/** The state of the app's file use: closing is set while the app shuts down. */
public final class FileSystem {

	public static volatile boolean closing;

	private FileSystem() {
	}

	public static void release() {
		closing = false;
	}
}
