/*
 * Builds the Android dialog for an alert lazily in getView and keeps it, so commands or settings
 * changed after the first getView no longer reach it. Every way out (a button, a list item,
 * cancelling or the timeout) ends in chosen, which dismisses the dialog and then either tells the
 * listener or shows the next screen. close does the same without a command.
 */
package javax.microedition.a;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.TaskRunner;
import javax.microedition.ui.Image;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Display;
import javax.microedition.ui.Displayable;

import shared.onyx.anim.Animation;
import shared.onyx.lang.StringTable;

/**
 * Alert: a message dialog (Android AlertDialog) with commands as its buttons (more than three
 * become a list). Without a listener, any command (or the OK button shown when there is none)
 * closes it and the next screen is shown; with a listener, the listener is told instead. A
 * timeout (ms, -2 = until closed) closes it by itself.
 */
public class Alert implements Displayable {
	public static final int FOREVER = -2;

	private final String title;
	private String text;
	private final Image image;
	private final AlertType type;
	private final Vector<Command> commands = new Vector<Command>();
	private CommandListener listener;
	/**
	 * Starts as FOREVER, so no timer is set unless setTimeout gives a positive value.
	 */
	private int timeout = FOREVER;
	private Displayable next;
	private Ticker ticker;
	private AlertDialog dialog;

	public Alert(String title, String text, Image image, AlertType type) {
		this.title = title;
		this.text = text;
		this.image = image;
		this.type = type;
	}

	/** Sets the timeout in ms (-2: until closed by a command). */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void addCommand(Command command) {
		if (!commands.contains(command))
			commands.add(command);
	}

	public void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	/** The screen shown after the alert (when it has no listener). */
	public void setNext(Displayable next) {
		this.next = next;
	}

	private void chosen(Command command) {
		dismissDialog();
		// A null command (from the OK button, the timeout, or a cancel with no back command)
		// always goes to showNext, even when a listener is set.
		if (listener != null && command != null)
			listener.commandAction(command, this);
		else
			showNext();
	}

	private void showNext() {
		Display d = Display.active;
		if (d == null)
			return;
		// An alert set as its own next screen would show itself again, so Display.back is used in
		// that case.
		if (next != null && next != this)
			d.setCurrent(next);
		else
			d.back(this);
	}

	@Override
	public Object getView() {
		if (dialog == null) {
			AlertDialog.Builder b = new AlertDialog.Builder(MIDlet.getActivityContext());
			b.setTitle(title);
			if (image != null && image.bitmap != null)
				b.setIcon(new BitmapDrawable(MIDlet.getActivityContext().getResources(), image.bitmap));
			else if (type != null)
				b.setIcon(type.icon);
			final Command[] cmds = commands.toArray(new Command[0]);
			// The dialog shows either a message or a list, so when there is a list the text moves
			// into the title.
			if (cmds.length > 3) {
				b.setMessage(null);
				if (text != null)
					b.setTitle(title + ": " + text);
				b.setItems(cmds, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						chosen(cmds[which]);
					}
				});
			} else {
				b.setMessage(text);
				// With no commands, a single OK button closes the alert.
				if (cmds.length == 0) {
					b.setPositiveButton(StringTable.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							chosen(null);
						}
					});
				}
				int[] slots = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE };
				int slotIndex = 0;
				for (final Command cmd : cmds) {
					// Commands of types 2, 3 and 7 take the negative button; the others fill
					// positive, neutral, then negative in order. For example, two plain commands
					// and one of type 2 get positive, neutral and negative.
					boolean back = cmd.commandType == 2 || cmd.commandType == 3 || cmd.commandType == 7;
					int slot = back ? DialogInterface.BUTTON_NEGATIVE : slots[Math.min(slotIndex++, 2)];
					DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							chosen(cmd);
						}
					};
					if (slot == DialogInterface.BUTTON_POSITIVE)
						b.setPositiveButton(cmd, l);
					else if (slot == DialogInterface.BUTTON_NEUTRAL)
						b.setNeutralButton(cmd, l);
					else
						b.setNegativeButton(cmd, l);
				}
			}
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					// Cancelling counts as the last command of type 2 or 3, or as no command when
					// there is none.
					Command back = null;
					for (Command cmd : commands)
						if (cmd.commandType == 2 || cmd.commandType == 3)
							back = cmd;
					chosen(back);
				}
			});
			dialog = b.create();
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface d) {
					// The timer starts when the dialog is shown and acts only if the dialog is
					// still showing, so a choice made earlier is not repeated.
					if (timeout > 0)
						TaskRunner.instance.postDelayed(new Runnable() {
							public void run() {
								if (dialog.isShowing())
									chosen(null);
							}
						}, timeout);
				}
			});
		}
		return dialog;
	}

	@Override
	public Object getContentView() {
		return getView();
	}

	@Override
	public void setTicker(Ticker ticker) {
		this.ticker = ticker;
	}

	@Override
	public void close() {
		dismissDialog();
		showNext();
	}

	@Override
	public void dismissDialog() {
		// Dismissing has to happen on the UI thread; the dialog is captured so the posted task
		// dismisses the one that exists now.
		final AlertDialog d = dialog;
		if (d != null)
			TaskRunner.instance.runOnUiThread(new Runnable() {
				public void run() {
					if (d.isShowing())
						d.dismiss();
				}
			});
	}

	@Override
	public boolean isShown() {
		return dialog != null && dialog.isShowing();
	}

	@Override
	public void startAnimation(Displayable nextScreen, int direction, Animation animation) {
	}

	@Override
	public void stopAnimation() {
	}
}
