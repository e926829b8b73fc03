package shared.onyx.contacts;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import javax.microedition.b.Contact;
import javax.microedition.b.ContactList;

/**
 * Stand-in for the PIM contact database: reads the device's contacts provider (names,
 * nicknames, phone numbers, web addresses) into a JSR-75 style contact list. Needs the
 * READ_CONTACTS permission; without it no contacts are available.
 */
public class ContactSource {
	private final Context context;

	public ContactSource(Context context) {
		this.context = context;
	}

	public boolean isAvailable() {
		return context != null && context.checkCallingOrSelfPermission("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED;
	}

	/** All contacts; null when the provider answers nothing. */
	public ContactList getContactList() {
		Cursor c = context.getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6 },
				Data.MIMETYPE + " IN (?,?,?,?)",
				new String[] { CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
						CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE },
				Data.CONTACT_ID);
		if (c == null)
			return null;
		Map<Long, Contact> contacts = new LinkedHashMap<Long, Contact>();
		try {
			while (c.moveToNext()) {
				long id = c.getLong(0);
				Contact contact = contacts.get(id);
				if (contact == null)
					contacts.put(id, contact = new Contact());
				String type = c.getString(1);
				if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
					contact.addString(Contact.FORMATTED_NAME, c.getString(2));
					// family, given, middle, prefix, suffix
					contact.setName(new String[] { c.getString(4), c.getString(3), c.getString(6), c.getString(5), c.getString(7) });
				} else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(type)) {
					contact.addString(Contact.NICKNAME, c.getString(2));
				} else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
					contact.addString(Contact.TEL, c.getString(2));
				} else {
					contact.addString(Contact.URL, c.getString(2));
				}
			}
		} finally {
			c.close();
		}
		return new ContactList(new Vector<Contact>(contacts.values()));
	}
}
