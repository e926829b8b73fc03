package shared.onyx.util;

import java.util.Comparator;

import shared.onyx.files.FileList;

/** An order of the file browser: by name, date or size, ascending or descending. */
public final class SortOrder implements Comparator<FileList.Entry> {

	private final String name;
	private final String label;
	private final boolean ascending;

	public SortOrder(String name, String label, boolean ascending) {
		this.name = name;
		this.label = label;
		this.ascending = ascending;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public boolean isAscending() {
		return ascending;
	}

	public SortOrder withAscending(boolean asc) {
		return new SortOrder(name, label, asc);
	}

	/** The setting value: the name and "+" (ascending) or "-". */
	public String getKey() {
		return name + (ascending ? "+" : "-");
	}

	/** Folders come first in either direction. */
	public int compare(FileList.Entry a, FileList.Entry b) {
		if (a.isDirectory != b.isDirectory)
			return a.isDirectory ? -1 : 1;
		int c;
		if ("date".equals(name))
			c = Long.compare(a.lastModified, b.lastModified);
		else if ("size".equals(name))
			c = Long.compare(a.size, b.size);
		else
			c = a.getName().compareToIgnoreCase(b.getName());
		return ascending ? c : -c;
	}
}
