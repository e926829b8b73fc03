package onyx.microedition.lcdui;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import javax.microedition.ui.DialogScreen;
import javax.microedition.ui.ContextMenuOwner;
import javax.microedition.ui.Displayable;

import shared.onyx.microedition.lcdui.ValueChangeEvent;
import shared.onyx.microedition.lcdui.WidgetView;

/**
 * A dialog screen shown as a widget page: the dialog's items in its content, its commands in a
 * context menu (long press). The close button sends BACK to the listener; it also hides the widget
 * unless dismissal is locked (then the listener decides).
 */
public abstract class DialogWidget extends WidgetView implements ContextMenuOwner {
	private final boolean cancelable;
	private final boolean dismissLocked;
	private final DialogScreen screen;

	public DialogWidget(String title, boolean cancelable, boolean dismissLocked, DialogScreen screen) {
		super(title);
		this.cancelable = cancelable;
		this.dismissLocked = dismissLocked;
		this.screen = screen;
		// the menu items run the dialog's commands (as in the dialog's own context menu)
		setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
				DialogWidget.this.onCreateContextMenu(menu, v, info);
				for (int i = 0; i < menu.size(); i++)
					menu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							return DialogWidget.this.screen.onMenuItemSelected(0, item);
						}
					});
			}
		});
		setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				return showContextMenu();
			}
		});
	}

	@Override
	public String getWidgetId() {
		return screen.getWidgetId();
	}

	/** Fills the context menu (the dialog's commands). */
	@Override
	public abstract void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

	/** A value of one of the dialog's items changed. */
	public abstract void onValueChanged(ValueChangeEvent event);

	@Override
	protected void onClose() {
		if (!cancelable && dismissLocked)
			return;
		if (!dismissLocked)
			hide();
		if (getCommandListener() != null)
			getCommandListener().commandAction(Displayable.BACK_COMMAND, screen);
	}
}
