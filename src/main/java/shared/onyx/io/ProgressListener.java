package shared.onyx.io;

/** Told of the progress of a download. */
public interface ProgressListener {
	boolean onProgress(int progress, ProgressInfo info);
}
