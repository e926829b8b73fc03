/*
 * Asks for a new account name and hands the account and that name to SiteManager.rename. Unlike
 * DuplicateForm, it does not change the account object itself. The rename ActionItem and
 * LoginForm.loginCommand reach submitName, and other commands leave.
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

import fendelor.dialogs.App;
import fendelor.site.SiteManager;
import fendelor.site.model.SiteAccount;
import fendelor.sync.LoginForm;

class RenameForm extends StyledForm implements CommandListener {

	private SiteManager owner;
	private SiteAccount site;
	private TextField nameField;
	public Command okCommand=new Command(StringTable.CONFIRM, 4, 2);

	private RenameForm(SiteManager owner, SiteAccount site) {
		super(StringTable.RENAME, FormStyle.DEFAULT);
		this.owner=owner;
		this.site=site;
		a(App.BACK);
		a(this);
		// The field starts with an empty string, so the new name does not begin from the current
		// one.
		nameField=new TextField(StringTable.NEW_NAME, "", 50, 1);
		b(nameField);
		b(new ActionItem(StringTable.RENAME) {
			@Override
			protected void onAction() {
				RenameForm.this.submitName();
			}
		});
	}

	public static void open(SiteManager sm, SiteAccount site) {
		// The cast selects the BackTarget overload of show for the null argument.
		new RenameForm(sm, site).show((BackTarget) null);
	}

	@Override
	public void commandAction(Command c, Displayable dis) {
		// Only LoginForm.loginCommand submits. Every other command goes to returnToPrevious().
		if (c==LoginForm.loginCommand) {
			submitName();
		} else {
			returnToPrevious();
		}
	}

	private void submitName() {
		// There is no emptiness check, so an empty string reaches owner.rename as is.
		final String name=nameField.f();
		// The callback lets owner.rename call this form's returnToPrevious() when it runs it.
		owner.rename(site, name, new DisposingRunnable(this));
	}
}
