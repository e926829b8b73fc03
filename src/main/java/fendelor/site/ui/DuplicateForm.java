/*
 * Collects a user name for a copy of an account and hands the account to SiteManager.duplicate.
 * The duplicate ActionItem and LoginForm.loginCommand both reach submitCopy, and any other command
 * leaves the form.
 */
package fendelor.site.ui;

import javax.microedition.ui.StyledForm;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionItem;
import shared.onyx.microedition.lcdui.DisposingRunnable;
import shared.onyx.microedition.lcdui.FormStyle;
import shared.onyx.microedition.lcdui.navigation.BackTarget;
import shared.onyx.web.Credentials;

import fendelor.dialogs.App;
import fendelor.site.SiteManager;
import fendelor.site.model.SiteAccount;
import fendelor.sync.LoginForm;

class DuplicateForm extends StyledForm implements CommandListener {

	private SiteManager owner;
	private SiteAccount site;
	private TextField nameField;

	public Command okCommand=new Command(StringTable.CONFIRM, 4, 2);

	private DuplicateForm(SiteManager owner, SiteAccount site) {
		super(StringTable.ACCOUNT, FormStyle.DEFAULT);
		this.owner=owner;
		this.site=site;
		a(App.BACK);
		a(this);

		// UserNameFields.addTo builds the name field with its edit flag false, and the field it
		// returns is the one submitCopy reads.
		nameField=UserNameFields.addTo(this, site, false);
		b(new ActionItem(StringTable.DUPLICATE) {
			@Override
			protected void onAction() {
				DuplicateForm.this.submitCopy();
			}
		});
	}

	public static void open(SiteManager owner, SiteAccount site) {
		// The cast picks the show overload that takes a BackTarget for the null argument.
		new DuplicateForm(owner, site).show((BackTarget) null);
	}

	@Override
	public void commandAction(Command c, Displayable dis) {
		// Only LoginForm.loginCommand submits. Every other command goes to returnToPrevious().
		if (c==LoginForm.loginCommand) {
			submitCopy();
		} else {
			returnToPrevious();
		}
	}

	private void submitCopy() {
		final String text=nameField.f();
		// The SiteAccount passed to open is changed in place: its credentials become the string
		// from nameField with an empty password, before duplicate sees it.
		site.setCredentials(new Credentials(text, ""));
		// DisposingRunnable(this) calls this form's returnToPrevious when it is run, so the form
		// does not close itself here.
		owner.duplicate(site, new DisposingRunnable(this));
	}

}
