package fendelor.download;

/** A provider of downloadable content, listed by DownloadListForm. */
public interface DownloadSource {
	String getTitle();

	/** The items on offer; may block (network), so it runs in a background task. Failures are unchecked. */
	DownloadItem[] getDownloadableItems();
}
