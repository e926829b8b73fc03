/*
 * Shows the account from SiteManager.getAccount in one of two layouts. The signed-in layout has a
 * read-only name, rename, sign-out and an auto-login checkbox; the signed-out layout has sign-in
 * and duplicate. buildForm draws a layout into the form, and siteData is the account that commands
 * save. runSave calls owner.save on a background task and, on success, can redraw the signed-in
 * layout. Signing in opens a SiteFormBase password form whose onSave calls runSave.
 */
package fendelor.site.ui;

import javax.microedition.ui.StyledForm;
import javax.microedition.ui.Item;
import javax.microedition.ui.SectionHeader;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.IconSize;
import shared.onyx.app.Log;
import shared.onyx.app.StringUtils;
import shared.onyx.app.TaskScheduler;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionItem;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.FormStyle;
import shared.onyx.microedition.lcdui.Row;
import shared.onyx.microedition.lcdui.Cell;
import shared.onyx.microedition.lcdui.navigation.BackTarget;
import shared.onyx.web.Credentials;
import shared.onyx.web.WebErrors;

import fendelor.dialogs.App;
import fendelor.rating.IconLoader;
import fendelor.site.SiteManager;
import fendelor.site.model.SiteAccount;

public class SiteEditForm extends StyledForm implements CommandListener {

	private SiteManager owner;
	private TextField nameField;
	private CheckBoxItem autoLoginField;

	public final Command okCommand=new Command(StringTable.ok, 4, 2);


	private final Command plusCommand=new Command("+", 8, 99);
	private SiteAccount siteData;

	private SiteEditForm(SiteManager owner, SiteAccount site, boolean edit) {
		super(StringTable.ACCOUNT, FormStyle.DEFAULT);
		this.owner=owner;
		// A null site becomes a fresh SiteAccount for siteData, but buildForm still receives the
		// argument as given.
		this.siteData=site!=null?site:new SiteAccount();
		a(App.BACK);
		a(this);
		buildForm(site, edit);
	}

	public static void open(SiteManager owner) {
		// Any exception, including the one from a null account at hasCredentials, goes to
		// Log.reportException and no form is shown.
		try {
			SiteAccount site=owner.getAccount();
			// edit is true only when the account has credentials and is also verified, and that
			// choice picks the signed-in layout.
			new SiteEditForm(owner, site, site.hasCredentials() && site.isVerified()).show((BackTarget) null);
		} catch (Exception e) {
			Log.reportException(e);
		}
	}

	public static void show(SiteManager owner) {
		open(owner);
	}

	private void buildForm(final SiteAccount site, boolean edit) {
		// buildForm runs again after saves and sign-out, so each run starts with deleteAll() and replaces
		// nameField and autoLoginField.
		deleteAll();

		append(IconLoader.load(IconLoader.Format.SVG, IconSize.MEDIUM, "user.svg"));
		// In the signed-in layout the new field is then made read-only, so the name can change
		// only through RenameForm.
		nameField=UserNameFields.addTo(this, site, edit);

		if (edit) {
			nameField.setEditable(false);
			b(Row.of(
			new Cell(createRenameItem(site), 99),
			new Cell(createSignOutItem(site), 1)
			));
		} else {
			b(new ActionItem(StringTable.SIGN_IN) {
				@Override
				protected void onAction() {
					SiteEditForm.this.signIn(SiteEditForm.this.owner, site);
				}
			});
			b(new ActionItem(StringTable.DUPLICATE) {
				@Override
				protected void onAction() {
					// withCurrentUrl first writes the string from nameField into site's
					// credentials, so DuplicateForm opens on the account carrying that name.
					DuplicateForm.open(SiteEditForm.this.owner, withCurrentUrl(site));
				}
			});
		}

		// Only the signed-in layout builds the checkbox, which starts from site.isAutoLogin() and
		// is read back by currentSite.
		if (edit) {
			b(new SectionHeader(StringTable.OPTIONS));
			autoLoginField=new CheckBoxItem(StringTable.AUTO_LOGIN);
			autoLoginField.setChecked(site.isAutoLogin());
			b(autoLoginField);
		}
	}

	private void signIn(final SiteManager owner, final SiteAccount site) {
		// An empty name stops sign-in with a NAME_REQUIRED hint before the password form opens.
		if (StringUtils.isEmpty(nameField.f())) {
			Log.logHint(StringTable.NAME_REQUIRED);
			return;
		}

		// The password form's onSave saves with rebuild true, so after a successful save this form
		// redraws in the signed-in layout.
		new SiteFormBase(owner, withCurrentUrl(site)) {
			@Override
			protected void onSave(SiteAccount site) {
				runSave(site, true, false);
			}
		}.show((BackTarget) null);
	}

	// clears the stored credentials and shows the form in its signed-out state
	private void signOut(SiteAccount site) {
		site.setCredentials(new Credentials());
		// The signed-out layout is drawn before the save starts, and rebuild is false so that a
		// successful save does not switch back to the signed-in layout.
		buildForm(site, false);
		runSave(site, false, false);
	}

	@Override
	public void commandAction(Command c, Displayable dis) {
		// Every command, whatever c is, saves currentSite() with rebuild and the last save flag
		// both true, then leaves the form.
		runSave(currentSite(), true, true);
		returnToPrevious();
	}

	/** Shown again after RenameForm or DuplicateForm: the field shows the account's name as they left it. */
	@Override
	public Object getView() {
		if (nameField != null && !nameField.f().equals(siteData.getUserName()))
			nameField.c(siteData.getUserName());
		return super.getView();
	}

	private SiteAccount currentSite() {
		// The checkbox state is copied only once a checkbox exists; otherwise siteData's
		// auto-login flag is left as it was.
		if (autoLoginField != null)
			siteData.setAutoLogin(autoLoginField.isChecked());
		return siteData;
	}

	private SiteAccount withCurrentUrl(SiteAccount site) {
		final String text=nameField.f();
		// Keeps the account's password and replaces only the user name, changing site in place and
		// returning it.
		site.setCredentials(new Credentials(text, site.getPassword()));
		return site;
	}

	private Item createRenameItem(final SiteAccount site) {
		return new ActionItem(StringTable.RENAME) {
			@Override
			protected void onAction() {
				RenameForm.open(SiteEditForm.this.owner, site);
			}
		};
	}

	private Item createSignOutItem(final SiteAccount site) {
		return new ActionItem(StringTable.SIGN_OUT) {
			@Override
			protected void onAction() {
				signOut(site);
			}
		};
	}

	/**
	 * owner.save(site, yes) runs in doInBackground. onFinished checks the task's error: on success
	 * it redraws the signed-in layout only when rebuild is set, and on failure it shows
	 * WebErrors.toMessage(error) as a hint and leaves the form as it is.
	 */
	private void runSave(final SiteAccount site, final boolean rebuild, final boolean yes) {
		TaskScheduler.start(new BackgroundTask() {
			@Override
			public void doInBackground() throws Exception {
				SiteEditForm.this.owner.save(site, yes);
			}

			@Override
			public void onFinished() {
				if (error==null) {
					if (rebuild) {
						buildForm(site, true);
					}
				} else {
					Log.logHint(WebErrors.toMessage(error));
				}
			}
		});
	}

}
