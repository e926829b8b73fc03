/*
 * Collects a user name and password, prefilled from stored login data. On the login command it
 * stores them and passes them to onLoginResult. Any other command, or a failure while storing,
 * passes null. The default onLoginResult returns to the display that was current when open was
 * called; SyncForm overrides it to start a sync.
 */
package fendelor.sync;

import javax.microedition.ui.Form;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.Log;
import shared.onyx.lang.StringTable;

import fendelor.dialogs.App;

public class LoginForm extends Form implements CommandListener {
	private Displayable previousDisplayable;

	private TextField userField;
	private TextField passwordField;

	public LoginForm() {
		super("Anmeldung");
		LoginData loginData = LoginData.loadStored();
		// Falls back to empty strings, so the text fields start blank when nothing is stored.
		if (loginData == null) loginData = new LoginData("", "");

		a(App.backCommand);
		a(loginCommand);

		a(this);
		 
		userField = new TextField("Benutzername", loginData.getUser(), 50, 1);
		b(userField);

		passwordField = new TextField("Passwort", loginData.getPassword(), 50, 129);
		b(passwordField);
	}

	public static Command loginCommand = new Command(StringTable.ok, 4, 2);

	public void open() {
		// Must run before any command arrives, so that onLoginResult has a screen to return to.
		this.previousDisplayable = App.getDisplay().getCurrent();
		App.getDisplay().show(this);
	}

	@Override
	public void commandAction(Command cmd, Displayable disp) {
		if (cmd == loginCommand) {
			try {
				LoginData data = new LoginData(userField.f(), passwordField.f());
				LoginData.store(data);
				// The data is stored before it is handed on, so a store failure falls into the
				// catch and reports null instead.
				onLoginResult(data);
			} catch (Exception e) {
				Log.reportError("#Storing LoginData failed!", e);
				onLoginResult(null);
			}
		} else {
			onLoginResult(null);
		}
	}

	protected void onLoginResult(LoginData loginData) {
		App.getDisplay().show(this.previousDisplayable);
	}
}
