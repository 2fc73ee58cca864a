package miriren.groups.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import miriren.groups.po.ContactsPOJO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the device's address book.
 */
public class ContactOprator {

	/**
	 * Every contact, once per phone number (once with no number when it has none), with its name
	 * and first e-mail. A missing name, number or e-mail stays "".
	 */
	public ArrayList<ContactsPOJO> getAllContactsForFriend(Context context) {
		ContentResolver cr = context.getContentResolver();
		HashMap<String, ArrayList<String>> tels = new HashMap<String, ArrayList<String>>();
		Cursor c = cr.query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID, Phone.NUMBER }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				ArrayList<String> list = tels.get(c.getString(0));
				if (list == null) {
					list = new ArrayList<String>();
					tels.put(c.getString(0), list);
				}
				list.add(c.getString(1));
			}
			c.close();
		}
		HashMap<String, String> emails = new HashMap<String, String>();
		c = cr.query(Email.CONTENT_URI, new String[] { Email.CONTACT_ID, Email.DATA }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				if (!emails.containsKey(c.getString(0))) {
					emails.put(c.getString(0), c.getString(1));
				}
			}
			c.close();
		}
		ArrayList<ContactsPOJO> contacts = new ArrayList<ContactsPOJO>();
		c = cr.query(Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null, null);
		if (c == null) {
			return contacts;
		}
		while (c.moveToNext()) {
			String id = c.getString(0);
			ArrayList<String> numbers = tels.get(id);
			if (numbers == null) {
				numbers = new ArrayList<String>();
				numbers.add(null);
			}
			for (String tel : numbers) {
				ContactsPOJO p = new ContactsPOJO();
				p._id = id;
				if (c.getString(1) != null) {
					p.name = c.getString(1);
				}
				if (tel != null) {
					p.tel = tel;
				}
				if (emails.get(id) != null) {
					p.email = emails.get(id);
				}
				contacts.add(p);
			}
		}
		c.close();
		return contacts;
	}
}
