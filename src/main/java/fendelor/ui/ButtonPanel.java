package fendelor.ui;

import shared.onyx.app.StringList;
import shared.onyx.event.ClickListener;

import fendelor.dialogs.Button;

/**
 * A group of command buttons in the map's button bar: the primary panel is always shown, the
 * secondary one when the bar is opened.
 */
public class ButtonPanel {
	public static final int PRIMARY = 0;
	public static final int SECONDARY = 1;

	private final String name;
	private final int kind;
	private final StringList<CommandButton> buttons = new StringList<CommandButton>();
	private boolean active;
	private ClickListener clickListener;

	public ButtonPanel(String name, int kind) {
		this.name = name;
		this.kind = kind;
	}

	public int getKind() {
		return kind;
	}

	/** Runs the button's action. */
	public int onButtonPressed(Button button) {
		return 0;
	}

	/** The bar calls this for a click on one of the panel's buttons. */
	public int click(Button button) {
		if (clickListener != null) {
			clickListener.onClick(button);
		}
		return onButtonPressed(button);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public void clear() {
		buttons.clear();
	}

	public void add(CommandButton button) {
		buttons.add(button);
	}

	public StringList<CommandButton> getButtons() {
		return buttons;
	}
}
