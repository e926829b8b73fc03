package fendelor.dialogs;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ButtonItem;

/**
 * Dialog asking for a single text input.
 */
public abstract class InputDialog extends Form implements ItemCommandListener, CommandListener {

	public final static Command cancelCommand = App.cancelCommand; 
	public final static Command submitCommand = new Command(StringTable.ok, 4, 0);

	private Displayable previousScreen;

	/**
	 * A null submitButtonLabel adds no button. The button and commandAction both call onSubmit, which
	 * does nothing unless overridden.
	 */
	public InputDialog(String title, String prompt, String defaultValue, String submitButtonLabel, int maxSize, int constraints) {
		super(title);
		a(cancelCommand);
		a(submitCommand);
		inputField = new TextField(prompt, defaultValue, maxSize, constraints);
		b(inputField);
		if (submitButtonLabel != null) {
			b(new ButtonItem(submitButtonLabel) {
				public void commandAction(Command c, Item i) {
					onSubmit();
				}});
		}
		a(this);
	}
	
	public InputDialog(String title, String prompt, String defaultValue, int maxSize, int constraints) {
		this(title, prompt, defaultValue, null, maxSize, constraints);
	}
	
	public InputDialog(String title, String prompt, String defaultValue) {
		this(title, prompt, defaultValue, null, 128, 1);
	}

	/**
	 * Remembers the current screen so returnToPrevious() can return to it, then shows this dialog.
	 */
	public void open() {
		previousScreen = App.getInstance().getCurrent();
		App.getInstance().setCurrent(this);
	}

	/**
	 * Returns once to the remembered screen and forgets it. Without one, the inherited returnToPrevious() runs.
	 */
	public void returnToPrevious() {
		if (previousScreen != null) {
			App.getInstance().setCurrent(previousScreen);
			previousScreen = null;
		} else {
			super.returnToPrevious();
		}
	} 
	
	/**
	 * This initializer runs before the constructor body, so the assignment made there is kept.
	 */
	private TextField inputField = null;
	
	public String getInput() {
		return inputField.f();	
	}

	public void commandAction(Command c, Item i) {
		onSubmit();
	}
	
	public void onSubmit() {
		;
	}
}
