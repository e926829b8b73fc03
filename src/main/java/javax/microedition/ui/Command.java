package javax.microedition.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

/**
 * Command (MIDP style): label, type (1 SCREEN, 2 BACK, 3 CANCEL, 4 OK, 5 HELP, 6 STOP, 7 EXIT,
 * 8 ITEM) and priority. A CharSequence of its label, so it can stand as a button or menu title.
 */
public class Command implements CharSequence {
	private static int nextLabelId;
	private static final java.util.Vector<String> labels = new java.util.Vector<String>();

	private final String label;
	private final String icon;
	public int commandType;
	private final int priority;
	private final int labelId;
	/** The button that currently shows this command, if any. */
	public Button button;
	private boolean busy;

	public Command(String label, int type, int priority) {
		this(label, null, type, priority);
	}

	public Command(String label, String icon, int type, int priority) {
		this.label = label == null ? "" : label;
		this.icon = icon;
		this.commandType = type;
		this.priority = priority;
		synchronized (labels) {
			labels.add(this.label);
			labelId = nextLabelId++;
		}
	}

	public Command(String label, int type) {
		this(label, type, 1);
	}

	/** An item command (type 8). */
	public Command(String label) {
		this(label, 8, 1);
	}

	/** Label registered under a label id (see getLabelId). */
	public static String labelOf(int labelId) {
		synchronized (labels) {
			return labelId >= 0 && labelId < labels.size() ? labels.get(labelId) : "";
		}
	}

	public int getCommandType() {
		return commandType;
	}

	public String getLabel() {
		return label;
	}

	/** Icon file name, or null. */
	public String getIconName() {
		return icon;
	}

	public int getPriority() {
		return priority;
	}

	public int getLabelId() {
		return labelId;
	}

	/** Help commands (type 5) go to the menu, all others are shown as buttons. */
	public boolean isShownAsButton() {
		return commandType != 5;
	}

	/** Marks the command busy (its action is running): its button is disabled meanwhile. */
	public void setBusy(boolean busy) {
		this.busy = busy;
		final Button b = button;
		if (b != null) {
			TaskRunner.instance.runOnUiThread(new Runnable() {
				public void run() {
					b.setEnabled(!Command.this.busy);
				}
			});
		}
	}

	public boolean isBusy() {
		return busy;
	}

	/** Offers commands[first..] in a popup menu at the anchor; the chosen one is fired on the screen. */
	public static void offer(View anchor, final Command[] commands, int first, final Displayable screen) {
		PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
		for (int i = first; i < commands.length; i++)
			menu.getMenu().add(0, i, i, commands[i]);
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem mi) {
				screen.fire(commands[mi.getItemId()]);
				return true;
			}
		});
		menu.show();
	}

	@Override
	public int length() {
		return label.length();
	}

	@Override
	public char charAt(int index) {
		return label.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return label.subSequence(start, end);
	}

	@Override
	public String toString() {
		return label;
	}
}
