package javax.microedition.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Item: one entry of a form or dialog. createView() builds (once, then cached) the Android view
 * that shows it; commands added to an item are run by a click (default or single command) or
 * offered in a menu on a long press.
 */
public abstract class Item {
	/** Free tag for the caller (for example the index of the item in its own tables). */
	public int tag;
	public String label;
	private final Vector<Command> commands = new Vector<Command>();
	private ItemCommandListener commandListener;
	private ItemStateListener itemObserver;
	private Command defaultCommand;
	private int layout;
	private int index = -1;
	private boolean bound;
	ScreenBase owner;
	DialogScreen dialog;

	protected Item() {
	}

	protected Item(String label) {
		this.label = label;
	}

	protected abstract View createView();

	/** The item's view, with its command handling attached. */
	public View toView() {
		View view = createView();
		if (view != null && !bound) {
			bound = true;
			bindCommands(view);
		}
		return view;
	}

	protected static Context context() {
		return MIDlet.getActivityContext();
	}

	/** A vertical item frame: the label (if any) above the content. */
	protected LinearLayout frame(View content) {
		Frame f = new Frame(context());
		f.labelView = new TextView(context());
		f.labelView.setTextColor(Color.DKGRAY);
		f.addView(f.labelView);
		showLabel(f);
		if (content != null)
			f.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return f;
	}

	private void showLabel(View view) {
		if (view instanceof Frame) {
			TextView lv = ((Frame) view).labelView;
			lv.setText(label);
			lv.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	/** View of a frame made by frame(..). */
	protected class Frame extends LinearLayout implements ItemView {
		TextView labelView;

		Frame(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER_VERTICAL);
		}

		public Item getItem() {
			return Item.this;
		}
	}

	private void bindCommands(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClicked(v);
			}
		});
		offerCommandsOnLongPress(view);
	}

	/** A long press on the view offers the item's commands (showCommandMenu); returns the view. */
	protected View offerCommandsOnLongPress(View view) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return showCommandMenu(v);
			}
		});
		return view;
	}

	/** Shows the item's state in its built view; items whose view shows a changing state override it. */
	protected void fill() {
	}

	/** The state changed: fill() runs on the UI thread, once the view is built (built != null). */
	protected void refill(View built) {
		if (built != null)
			TaskRunner.instance.runOnUiThread(new Runnable() {
				public void run() {
					fill();
				}
			});
	}

	/** A click runs the default command, or the only command; with several, the menu opens. */
	protected void onClicked(View v) {
		if (defaultCommand != null)
			fire(defaultCommand);
		else if (commands.size() == 1)
			fire(commands.firstElement());
		else if (commands.size() > 1)
			showCommandMenu(v);
		else if (owner != null)
			owner.onItemClicked(this, v);
	}

	/** Offers the item's commands in a popup menu at the view. */
	protected boolean showCommandMenu(View anchor) {
		if (commands.isEmpty())
			return false;
		PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
		for (int i = 0; i < commands.size(); i++)
			menu.getMenu().add(0, i, i, commands.get(i));
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem mi) {
				if (mi.getItemId() < commands.size())
					fire(commands.get(mi.getItemId()));
				return true;
			}
		});
		menu.show();
		return true;
	}

	/** Hands the command to the item's command listener. */
	public void fire(Command command) {
		ItemCommandListener l = getCommandListener();
		if (l != null)
			l.commandAction(command, this);
	}

	public void setLabel(String label) {
		this.label = label;
		final View view = createView();
		if (view != null) {
			TaskRunner.instance.runOnUiThread(new Runnable() {
				public void run() {
					showLabel(view);
				}
			});
		}
	}

	public String getLabel() {
		return label;
	}

	/** Layout directives (J2ME setLayout). */
	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setButtonsEnabled(boolean enabled) {
		View v = createView();
		if (v != null)
			v.setEnabled(enabled);
	}

	public void addCommand(Command command) {
		if (command == null)
			throw new NullPointerException();
		if (!commands.contains(command))
			commands.addElement(command);
	}

	public void removeCommand(Command command) {
		commands.removeElement(command);
		if (defaultCommand == command)
			defaultCommand = null;
	}

	public Vector<Command> getCommands() {
		return commands;
	}

	/** Default command (J2ME setDefaultCommand): run by a click on the item. */
	public void setDefaultCommand(Command command) {
		defaultCommand = command;
		if (command != null)
			addCommand(command);
	}

	public void setItemCommandListener(ItemCommandListener listener) {
		setCommandListener(listener);
	}

	public void setCommandListener(ItemCommandListener listener) {
		commandListener = listener;
	}

	public ItemCommandListener getCommandListener() {
		return commandListener;
	}

	public void setItemObserver(ItemStateListener observer) {
		itemObserver = observer;
	}

	/** The state listener of the dialog or form holding the item (or the one set on it), or null. */
	protected ItemStateListener stateListener() {
		return itemObserver != null ? itemObserver : owner != null ? owner.itemListener : null;
	}

	/** Tells the state listener that the value changed. */
	protected void notifyStateChanged() {
		ItemStateListener l = stateListener();
		if (l != null)
			l.itemStateChanged(this);
	}

	public void notifyItemSelected() {
		ItemStateListener l = stateListener();
		if (l != null)
			l.onItemSelected(this);
	}

	public void attachDialog(DialogScreen screen) {
		dialog = screen;
	}

	/** The form holding the item, or null. */
	public ScreenBase getForm() {
		return owner;
	}

	public void setItemBackground(int color) {
		View v = createView();
		if (v != null)
			v.setBackgroundColor(color);
	}

	/** Status (for example busy/idle) of the thing the item shows; items that show it override. */
	public void onStatusChanged(int status) {
	}
}
