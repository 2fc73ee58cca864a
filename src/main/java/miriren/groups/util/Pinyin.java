/*
 * Converts names to pinyin strings by reading a raw resource that holds a fixed 7-byte entry for
 * each character from PINYIN_BEGIN to PINYIN_END. The shared stream field must be opened with
 * openInputStream() before getPinyin(char) is used and closed afterwards; the list methods open it
 * once for the whole batch and then sort the list by each item's own compareTo. Characters outside
 * that range are copied unchanged.
 */
package miriren.groups.util;

import android.content.Context;
import android.content.res.AssetManager;

import miriren.groups.R;
import miriren.groups.po.Contact;
import miriren.groups.po.ContactsPOJO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Pinyin {
	Context context;
	AssetManager.AssetInputStream is = null;

	public Pinyin(Context context) {
		this.context = context;
	}

	/**
	 * The cast assumes the resource stream is an AssetInputStream; getPinyin(char) relies on its
	 * skip and reset.
	 */
	public void openInputStream() {
		InputStream iss = context.getResources().openRawResource(R.raw.pinyin);
		is = (AssetManager.AssetInputStream) iss;
	}

	public boolean pinyinIsOpen() {
		return is != null;
	}

	public String getPinyinOpen(String name) {
		openInputStream();
		String s = getPinyin(name);
		closeInputStream();
		return s;
	}

	public synchronized void setPinyinsOpen(List<Contact> contacts) {
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = contacts.get(i);
			contact.pinyin = getPinyinOpen(contact.name);
		}
	}

	public synchronized void setPinyins(List<Contact> contacts) {
		openInputStream();
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = contacts.get(i);
			// A missing or empty name gets "#", so charAt(0) below always has a character.
			String py = "#";
			if (!Tools.isEmpty(contact.name))
				py = getPinyin(contact.name);
			contact.pinyin = py;

			// 防止不是 “ab”的异常
			contact.fw = String.valueOf(py.charAt(0)).toLowerCase();
		}
		closeInputStream();
		Collections.sort(contacts);
	}

	public synchronized void setPinyinForContactBeans(ArrayList<ContactsPOJO> friends) {
		openInputStream();
		for (int i = 0; i < friends.size(); i++) {
			ContactsPOJO friend = friends.get(i);
			String py = "#";
			if (!Tools.isEmpty(friend.name))
				py = getPinyin(friend.name);
			friend.pinyin = py;
		}
		closeInputStream();
		Collections.sort(friends);
	}

	public synchronized void setPinyin(Contact contact) {
		openInputStream();
		contact.pinyin = getPinyin(contact.name);
		closeInputStream();
	}

	/**
	 * Puts a space before each in-range character except the first, and before an out-of-range
	 * character that follows one. Each looked-up syllable also ends in a space, so in "a" followed
	 * by an in-range character and then "b", the syllable is surrounded by single spaces and
	 * followed by a second one before "b".
	 */
	public String getPinyin(String name) {
		StringBuffer s = new StringBuffer();
		if (name != null) {
			char c[] = name.toCharArray();
			for (int i = 0; i < c.length; i++) {
				if (!isChinese(c[i])) {
					if (i > 0 && isChinese(c[i - 1]))
						s.append(" ");
					s.append(String.valueOf(c[i]));
				} else {
					if (i != 0)
						s.append(" ");
					s.append(getPinyin(c[i]));
				}
			}
			return s.toString();
		}
		return "";
	}

	private static int PINYIN_BEGIN = 0x4E00;
	private static int PINYIN_END = 0x9FA5;

	public boolean isChinese(char c) {
		if (c >= PINYIN_BEGIN && c <= PINYIN_END)
			return true;
		else
			return false;
	}

	public String getPinyin(char c) {
		// Each entry is 7 bytes, so the character PINYIN_BEGIN + 2 is read from offset 14.
		int offset = (c - PINYIN_BEGIN) * 7;
		String s;
		if (offset >= 0 && c <= PINYIN_END) {
			StringBuffer rv = new StringBuffer();
			byte[] b = new byte[7];
			try {
				is.skip(offset);
				is.read(b, 0, 7);
				for (int xx = 0; xx < b.length; xx++) {
					// Zero bytes pad entries shorter than 7 and are dropped.
					if (b[xx] != 0) {
						rv.append((char) b[xx]);
					}
				}
				// Rewinds to the start so the next skip is measured from byte 0 again.
				is.reset();
			} catch (Exception e) {
				e.printStackTrace();
				// This also covers a stream that was never opened, so the character is returned as
				// is.
				return String.valueOf(c) + " ";
			}
			s = rv.toString() + " ";
		} else {
			s = String.valueOf(c);
		}
		return s;
	}

	public void closeInputStream() {
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			is = null;
		}
	}
}
