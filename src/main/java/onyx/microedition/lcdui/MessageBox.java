package onyx.microedition.lcdui;

import javax.microedition.a.Alert;
import javax.microedition.a.AlertType;
import javax.microedition.ui.Image;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Display;

/**
 * Shows message dialogs (alerts) above the current screen: title, text, icon and commands as
 * buttons. A command closes the dialog and goes to the listener, if one is given.
 */
public class MessageBox {
	private static final MessageBox instance = new MessageBox();

	public static MessageBox getInstance() {
		return instance;
	}

	public void show(String title, String text, Image icon, Command[] commands, CommandListener listener) {
		Display d = Display.active;
		if (d == null)
			return;
		Alert alert = new Alert(title, text, icon, AlertType.WARNING);
		if (commands != null)
			for (Command cmd : commands)
				alert.addCommand(cmd);
		if (listener != null)
			alert.setCommandListener(listener);
		alert.setTimeout(Alert.FOREVER);
		d.setCurrent(alert, d.getCurrent());
	}

	/** A message with a further text and a picture (shown in place of the icon). */
	public void showExtended(String title, String text, String extraText, Image icon, Image picture, Command[] commands, CommandListener listener) {
		String all = extraText == null ? text : text == null ? extraText : text + "\n\n" + extraText;
		show(title, all, picture != null ? picture : icon, commands, listener);
	}

	public void showDialog(String title, String text, Image icon, Command[] commands, CommandListener listener) {
		show(title, text, icon, commands, listener);
	}
}
