package shared.onyx.io;

/** The state of a download: progress (in the unit of the listener) and kilobytes loaded. */
public class ProgressInfo {
	public int progress;
	public int kiloBytes;
}
