package fendelor.download;

import shared.onyx.net.ProgressListener;

/** One downloadable content item. */
public interface DownloadItem {
	String getId();

	String getName();

	String getTitle();

	long getSize();

	boolean isInstalled();

	/** Downloads and installs the item, reporting progress; blocks until done. */
	void download(ProgressListener listener) throws Exception;

	void cancel();
}
