package shared.onyx.microedition.lcdui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import javax.microedition.ui.ButtonBackground;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.Command;

import onyx.microedition.lcdui.ButtonFactory;

/**
 * A button item: an optional label above a button (and the buttons of its commands). A tap runs
 * onClick(), which by default runs onAction(), which hands the button's own command to the
 * command listener, or to commandAction(Command, Item) when none is set.
 */
public class ButtonItem extends javax.microedition.ui.ButtonItem implements ItemCommandListener {
	private String text;
	private final Command command;
	private int color = ButtonFactory.COLOR;
	private boolean enabled = true;
	private View view;
	private Button button;

	public ButtonItem(String text) {
		this(null, text);
	}

	public ButtonItem(String label, String text) {
		this.label = label;
		this.text = text;
		command = new Command(text == null ? "" : text, 8, 1);
	}

	@Override
	public View createView() {
		if (view == null) {
			button = ButtonFactory.create(text, null);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ButtonItem.this.onClick();
				}
			});
			LinearLayout row = getButtonLayout();
			row.addView(button, 0);
			view = frame(row);
			fill();
		}
		return view;
	}

	@Override
	public View toView() {
		return createView();
	}

	protected void onClick() {
		onAction();
	}

	protected void onAction() {
		ItemCommandListener l = getCommandListener();
		if (l != null)
			l.commandAction(command, getRootItem());
		else
			commandAction(command, this);
	}

	/** The button's own command (when no command listener is set). */
	@Override
	public void commandAction(Command command, Item item) {
	}

	/** The command a tap hands on. */
	public Command getCommand() {
		return command;
	}

	public void setText(String text) {
		this.text = text;
		refill(button);
	}

	/** A button made without a label (ButtonItem(text)) shows a new label as its caption. */
	@Override
	public void setLabel(String label) {
		if (this.label == null)
			setText(label);
		else
			super.setLabel(label);
	}

	/** Background colour (ARGB) of the button. */
	public void setColor(int color) {
		this.color = color;
		refill(button);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		refill(button);
	}

	@Override
	protected void fill() {
		button.setText(text);
		button.setBackgroundDrawable(ButtonBackground.forColor(color));
		button.setEnabled(enabled);
	}
}
