/*
 * Checks that a group row inserted through the content resolver at the provider's group-list URI
 * can be read back by its id and then deleted, leaving the table with no rows.
 */
package miriren.groups.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** B6: the local store, reached as the app reaches it, through the provider's authority. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

	@Test
	public void providerStoresAGroupRowAndReturnsIt() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri list = GroupSContentProvider.URI_GROUP_LIST;
		// Pins the whole URI string, so a change to the provider's authority or path fails here
		// before any row is written.
		assertEquals("content://miriren.groups.provider.GroupSContentProvider/grouplist", list.toString());
		ContentValues row = new ContentValues();
		row.put(DBOpenHelper.Table.GroupList.GROUP_ID, "g42");
		row.put(DBOpenHelper.Table.GroupList.GROUP_NAME, "登山队");
		resolver.insert(list, row);

		// as DBUtil reads and removes a group: by its id in column w
		String[] gid = { "g42" };
		// The selection names column w literally rather than through a DBOpenHelper constant, so
		// the query finds the row only while w holds the value stored under GROUP_ID.
		Cursor c = resolver.query(list, null, "w = ? ", gid, null);
		assertTrue(c.moveToFirst());
		assertEquals("g42", c.getString(c.getColumnIndex(DBOpenHelper.Table.GroupList.GROUP_ID)));
		assertEquals("登山队", c.getString(c.getColumnIndex(DBOpenHelper.Table.GroupList.GROUP_NAME)));
		c.close();

		// delete must report exactly one row, and the unfiltered query after it must count none,
		// so the table ends with no rows at all.
		assertEquals(1, resolver.delete(list, "w = ? ", gid));
		c = resolver.query(list, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
