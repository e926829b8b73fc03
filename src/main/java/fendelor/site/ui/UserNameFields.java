package fendelor.site.ui;

import javax.microedition.ui.StyledForm;
import javax.microedition.ui.TextField;

import shared.onyx.lang.StringTable;

import fendelor.site.model.SiteAccount;

/** The account's user-name field, shared by the account forms. */
class UserNameFields {
	/** Appends the field holding the account's name; it is read-only in edit mode. */
	static TextField addTo(StyledForm form, SiteAccount site, boolean edit) {
		TextField field = new TextField(StringTable.USER_NAME, site.getUserName(), 50, 1);
		field.setEditable(!edit);
		form.b(field);
		return field;
	}
}
