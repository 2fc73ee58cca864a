/*
 * Form that adds one contact to the device address book from a name field and a phone field. Both
 * fields send their length to Util.checkNum on every edit. The confirm button validates through
 * checkData, and only on success does addContact write the rows and the screen close. The left
 * button closes without saving.
 */
package miriren.groups.act;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.R;
import miriren.groups.util.Util;

public class NewContactsACT extends BaseACT {
	
	private TextView newGroupLogo;
	private EditText name,tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		MListener l = new MListener();
		newGroupLogo = (TextView) findViewById(R.id.title);
		name = (EditText) findViewById(R.id.new_contacts_name);
		tel = (EditText) findViewById(R.id.new_contacts_tel);
		
		name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Called after every edit with the new total length. For example, typing the third
				// letter passes 3 together with 7; the phone field passes 11.
				Util.checkNum(NewContactsACT.this, s.toString().length(), 7);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		tel.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Util.checkNum(NewContactsACT.this, s.toString().length(), 11);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		Button ok = (Button) findViewById(R.id.btn_right_2);
		ok.setBackgroundResource(R.drawable.confirm_bg);
		newGroupLogo.setText(getString(R.string.group_new_contact));
		ok.setOnClickListener(l);
		findViewById(R.id.btn_left).setOnClickListener(l);
	}
	
	/**
	 * The name is checked before the phone, so each tap shows at most one toast. A duration of 0
	 * equals Toast.LENGTH_SHORT.
	 */
	private boolean checkData() {
		boolean z = false;
		String cname = name.getText().toString();
		String phone = tel.getText().toString();
		if(!Util.checkName2(cname)) {
			Toast.makeText(this, R.string.tip_user_name, 0).show();
		}else if(!Util.checkPhone(phone)) {
			Toast.makeText(this, R.string.mobile_ncorrect, 0).show();
		}else {
			z = true;
		}
		return z;
	}
	
	private void addContact() {
		// Inserting empty values creates a bare raw contact. The id parsed from the last segment
		// of the returned URI links both data rows to it.
		Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI,new ContentValues());
		int rawcontactId = (int)ContentUris.parseId(rawContactUri);
		
		// 往data表入姓名数据
		ContentValues cv_contact = new ContentValues();
		// For the StructuredName type, DATA2 is the given-name column, so the whole name text is
		// stored as the given name.
		cv_contact.put(ContactsContract.Data.DATA2, name.getText().toString());
		cv_contact.put(ContactsContract.Data.RAW_CONTACT_ID, rawcontactId);
		cv_contact.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, cv_contact);
		
		// 往data表入电话数据
		cv_contact.clear();// 首先清空集合，然后存入另一个数据
		// Second row on the same raw contact, typed as mobile. For a phone row, DATA3 is the label
		// column, written here as an empty string.
		cv_contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, tel.getText().toString());
		cv_contact.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		cv_contact.put(ContactsContract.Data.RAW_CONTACT_ID, rawcontactId);
		cv_contact.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		cv_contact.put(ContactsContract.Data.DATA3, "");
		getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, cv_contact);
	}
	
	class MListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right_2:
				// The screen closes only after a valid save. When validation fails, the typed
				// input stays for the user to correct.
				if(checkData()) {
					addContact();
					finish();
				}
				break;
			
			}
		}
		
	}

	@Override
	protected int getLayoutID() {
		return R.layout.newcontacts;
	}

	@Override
	protected void doResume() throws Exception {
		
	}

}
