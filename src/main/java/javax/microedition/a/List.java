package javax.microedition.a;

import android.view.View;

import javax.microedition.ui.ScreenBase;
import javax.microedition.ui.Image;
import javax.microedition.ui.Item;
import javax.microedition.ui.Command;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.FormStyle;
import shared.onyx.microedition.lcdui.ListEntry;

/**
 * List: a screen of rows (ListEntry). Tapping a row selects it and hands SELECT_COMMAND (a) to the
 * command listener.
 */
public class List extends ScreenBase implements shared.onyx.menu.Page {
	/** SELECT_COMMAND: sent when a row is tapped. */
	public static final Command SELECT_COMMAND = new Command(StringTable.SELECT, 1, 0);

	private final int type;
	private int selected = -1;
	private Command selectCommand;
	private Command backCommand;

	/** @param type 3 = implicit list (other bits: display flags) */
	public List(String title, int type) {
		super(title);
		this.type = type;
	}

	public List(String title, FormStyle style) {
		this(title, 3);
		setStyle(style);
	}

	private final java.util.Vector<ListEntry> pageEntries = new java.util.Vector<ListEntry>();

	// ---- menu page ----

	@Override
	public void addEntry(shared.onyx.menu.MenuEntry entry, boolean dynamic) {
		pageEntries.add(entry);
		appendEntry(entry);
	}

	@Override
	public void clearEntries() {
		for (int i = size() - 1; i >= 0; i--)
			if (get(i) instanceof ListEntry)
				delete(i);
		pageEntries.clear();
	}

	@Override
	public int entryCount() {
		return pageEntries.size();
	}

	/** Whether the row was added as a page entry (addEntry(MenuEntry, boolean)). */
	protected boolean isPageEntry(Item item) {
		return pageEntries.contains(item);
	}

	@Override
	public void commit() {
		redraw();
	}

	@Override
	public void finish() {
		commit();
	}

	/** Appends a row; returns its index. */
	public int append(String text, Image icon) {
		return appendEntry(new ListEntry(text, icon));
	}

	public int addEntry(ListEntry entry) {
		return appendEntry(entry);
	}

	public int appendEntry(final ListEntry entry) {
		int index = append(entry);
		entry.index = index;
		if (selected < 0)
			selected = 0;
		return index;
	}

	@Override
	public void insert(int index, Item item) {
		super.insert(index, item);
		renumber();
	}

	@Override
	public void delete(int index) {
		super.delete(index);
		renumber();
		if (selected >= size())
			selected = size() - 1;
	}

	@Override
	public void deleteAll() {
		super.deleteAll();
		selected = -1;
	}

	private void renumber() {
		for (int i = 0; i < size(); i++)
			if (get(i) instanceof ListEntry)
				((ListEntry) get(i)).index = i;
	}

	public ListEntry getEntry(int index) {
		Item item = get(index);
		return item instanceof ListEntry ? (ListEntry) item : null;
	}

	public String getEntryText(int index) {
		return get(index).toString();
	}

	/** Text of the row. */
	public String getString(int index) {
		return getEntryText(index);
	}

	/** Changes text and icon of the row. */
	public void set(int index, String text, Image icon) {
		ListEntry e = getEntry(index);
		if (e != null)
			e.set(text, icon);
	}

	public int getSelectedIndex() {
		return selected;
	}

	public void setSelectedIndex(int index, boolean on) {
		if (on)
			selected = index;
	}

	/** The command a tapped row sends instead of SELECT_COMMAND (null: SELECT_COMMAND). */
	public void setSelectCommand(Command command) {
		selectCommand = command;
	}

	/** Adds a command to the screen's menu. */
	public void addMenuCommand(Command command) {
		addCommand(command);
	}

	public int getItemCount() {
		return size();
	}

	/** Removes all rows. */
	public void clear() {
		deleteAll();
	}

	public int getSelectedEntry() {
		return selected;
	}

	/** Selects the row and scrolls to it. */
	public void focus(int index, boolean select) {
		if (index < 0 || index >= size())
			return;
		if (select)
			selected = index;
		focus(get(index));
	}

	/** The command the back key runs (replaces the one set before). */
	public void setBackCommand(Command command) {
		if (backCommand != null)
			removeCommand(backCommand);
		backCommand = command;
		if (command != null)
			addCommand(command);
	}

	@Override
	protected void onItemClicked(Item item, View view) {
		int i = indexOf(item);
		if (i < 0)
			return;
		if (item instanceof ListEntry && !((ListEntry) item).isEnabled())
			return;
		selected = i;
		if (item instanceof ListEntry && ((ListEntry) item).select())
			return;
		selected = i;
		fire(selectCommand != null ? selectCommand : SELECT_COMMAND);
	}
}
