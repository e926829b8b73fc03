package javax.microedition.ui;

/** A list of choices (text + icon) of which one or several are selected. */
public interface Selectable {
	/** Appends the choice; returns its index. */
	int findIndex(String key, Image icon);

	int findIndexByKey(String key, String userTag, Image icon);

	void clear();

	void setEnabled(boolean enable);

	int getCount();

	String getItem(int index);

	void setItem(int index, String key, Image icon);

	int getSelectedIndex();

	boolean isSelected(int index);

	void select(int index, boolean selected);
}
