package shared.onyx.net;

/** Progress of a transfer; returning false asks the transfer to stop. */
public interface ProgressListener {
	boolean onProgress(int percent, ProgressStatus status);
}
