/*
 * Password step for an account: the user types a password, which can be shown in clear, and Submit
 * hands the account, with that password and its existing user name, to the subclass's onSave.
 * buildForm redraws every item and runs again whenever the show-password checkbox flips; textField
 * carries the typed text from one build to the next. Details goes to owner.showDetails, and any
 * command only leaves the form.
 */
package fendelor.site.ui;

import javax.microedition.ui.StyledForm;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.IconSize;
import shared.onyx.app.Log;
import shared.onyx.app.StringUtils;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionItem;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.FormStyle;
import shared.onyx.web.Credentials;

import fendelor.dialogs.App;
import fendelor.rating.IconLoader;
import fendelor.site.SiteManager;
import fendelor.site.model.SiteAccount;

public abstract class SiteFormBase extends StyledForm implements CommandListener {

	private TextField textField;
	public final Command okCommand=new Command(StringTable.ok, 4, 2);
	private final Command plusCommand=new Command("+", 8, 99);

	public SiteFormBase(SiteManager owner, SiteAccount site) {
		super(StringTable.ACCOUNT, FormStyle.DEFAULT);
		a(App.BACK);
		a(this);
		buildForm(owner, site, false);
	}

	// rebuilds the whole form, keeping the typed text; the checkbox switches the field's input constraints
	private void buildForm(final SiteManager owner, final SiteAccount site, boolean sync) {
		// On the first build textField is still null, so the field starts empty; later builds take
		// the current text.
		final String text=this.textField!=null?this.textField.f():"";
		deleteAll();

		// sync is kept in a final local so the checkbox subclass can compare against the state
		// this build was made for.
		final boolean flag=sync;

		append(IconLoader.load(IconLoader.Format.SVG, IconSize.MEDIUM, "user.svg"));
		// The constraint value follows flag: 1 while the password is shown, 129 while it is
		// hidden.
		b(textField=new TextField(StringTable.PASSWORD, text, 50, flag?1:129));

		b(new CheckBoxItem(StringTable.SHOW_PASSWORD, flag) {
			@Override
			protected void onCheckedChanged(boolean toggledOn) {
				// A rebuild happens only on a real change, for example toggling on from a build
				// made with false rebuilds with true; a callback that repeats the current value
				// does nothing.
				if (flag!=toggledOn) {
					SiteFormBase.this.buildForm(owner, site, toggledOn);
				}
			}
		});

		b(new ActionItem(StringTable.SUBMIT) {
			@Override
			protected void onAction() {
				final String s=SiteFormBase.this.textField.f();
				// An empty password stops here with a PASSWORD_REQUIRED hint, and the form stays
				// open.
				if (StringUtils.isEmpty(s)) {
					Log.logHint(StringTable.PASSWORD_REQUIRED);
					return;
				}
				// returnToPrevious() is called before onSave receives the account.
				SiteFormBase.this.returnToPrevious();
				// withCurrentUrl writes the password into the same account object before onSave
				// sees it.
				SiteFormBase.this.onSave(SiteFormBase.this.withCurrentUrl(site));
			}
		});
		b(new ActionItem(StringTable.DETAILS) {
			@Override
			protected void onAction() {
				owner.showDetails(site);
			}
		});
	}

	@Override
	public void commandAction(Command c, Displayable dis) {
		// Any command only leaves the form, and nothing is saved.
		returnToPrevious();
	}

	private SiteAccount withCurrentUrl(SiteAccount site) {
		// Keeps the account's user name and replaces the password with the field's text, changing
		// site in place.
		site.setCredentials(new Credentials(site.getUserName(), textField.f()));
		return site;
	}

	protected abstract void onSave(SiteAccount site);

}
