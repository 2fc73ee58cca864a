/*
 * Static helpers that cache parsed server data in local SQLite tables and read it back: group
 * lists, group members, group main pages, trends, login info, and a small productsdown table of
 * download speeds keyed by product name. Save methods open their own DBOpenHelper, delete the old
 * rows for one scope (the whole table, one group id, or one trends type) inside a transaction,
 * then insert one row per list item. Columns shared by the whole list are copied into every row
 * from a template ContentValues. Load methods query through GroupSContentProvider URIs, take the
 * shared columns from the first row only, and throw NullPointerException when no row comes back.
 * No state is kept between calls except the logger.
 */
package miriren.groups.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import miriren.groups.db.DBOpenHelper;
import miriren.groups.db.GroupSContentProvider;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.GroupMainData;
import miriren.groups.parser.GroupMemberData;
import miriren.groups.parser.LoginData;
import miriren.groups.parser.TrendsData;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.po.GroupPOJO;
import miriren.groups.po.MemberPOJO;
import miriren.groups.po.TrendsPOJO;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作工具类
 */
public class DBUtil {

	/**
	 * Shared by every method; only the provider-based load and login methods write to it.
	 */
	private static HLog log = new HLog("DBUtil");
	/**
	 * 保存用户信息
	 * 
	 * @param c
	 * @param data
	 * @param gId
	 */

	public static void saveGroupMember(Context c, GroupMemberData data,
			String gId) {
		// A new helper and database handle are opened on each call and closed at the end, so no
		// connection outlives the method.
		DBOpenHelper dbHelper = new DBOpenHelper(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction();
		// The replace is scoped to one gid, so member rows cached for other groups are kept.
		db.delete("groupmember", "gid = ? ", new String[] { gId });

		// data.list must not be null; an empty list leaves the group with no member rows once the
		// delete commits.
		int len = data.list.size();

		// Holds the columns shared by every row. ContentValues(meta) copies these values into a
		// new object, so the per-row puts below never leak into meta or into the next row.
		ContentValues meta = new ContentValues();
		meta.put("gid", gId);
		meta.put("sf", data.sf);

		ArrayList<MemberPOJO> list = data.list;
		for (int i = 0; i < len; i++) {
			MemberPOJO pojo = list.get(i);
			ContentValues v = new ContentValues(meta);
			v.put("ni", pojo.name);
			v.put("mo", pojo.info);
			v.put("user_state", pojo.member_state);
			v.put("ns", pojo.icon);
			v.put("sm", pojo.member_sm);
			v.put("mn", pojo.mn);

			// The "_id" null-column hack only matters for an empty ContentValues, which cannot
			// happen here because meta already holds gid and sf.
			db.insert("groupmember", "_id", v);
		}
		// Without setTransactionSuccessful before endTransaction, the delete and all inserts are
		// rolled back together.
		db.setTransactionSuccessful();
		db.endTransaction();

		db.close();
	}


	/**
	 * Replaces the entire grouplist table. k1 and l1 are list-level values repeated on every row;
	 * getGroupListDataFromLocal restores them from the first row it reads.
	 */
	public static void saveGroupList(Context c, GroupListData data) {

		DBOpenHelper dbHelper = new DBOpenHelper(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction();
		db.delete("grouplist", null, null);

		int len = data.list.size();

		ContentValues meta = new ContentValues();
		meta.put("k1", data.k1);
		meta.put("l1", data.l1);

		ArrayList<GroupPOJO> list = data.list;
		for (int i = 0; i < len; i++) {
			GroupPOJO pojo = list.get(i);
			ContentValues v = new ContentValues(meta);

			// The group id is stored in column "w", the key that delGroupListItem and
			// saveGroupMain match on.
			v.put("w", pojo.group_id);
			v.put("w_t", pojo.t);
			v.put("zo", pojo.zo);
			v.put("un", pojo.un);
			v.put("groupname", pojo.name);
			v.put("ti", pojo.time);
			v.put("ct", pojo.num);
			v.put("ns", pojo.ns);
			v.put("ev", pojo.info);
			v.put("at", pojo.at);
			v.put("cm", pojo.tel);
			v.put("ni", pojo.ni);
			
			// Column names here must stay in step with those read in getGroupListDataFromLocal.
			db.insert("grouplist", "_id",
					v);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/**
	 * Inserts without checking for an existing row with the same name. Calling it twice for one
	 * product gives two rows, which upDataProdects then updates together.
	 */
	public static void insertProdectsCommend(Context context,String speed,String pName){
		DBOpenHelper dbHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("productsName", pName);
		cv.put("downspeed", speed);
		db.insert("productsdown", null, cv);
		db.close();
		dbHelper.close();
	}
	
	/**
	 * synchronized on the DBUtil class, so it only serializes concurrent calls to this method and
	 * not the other writers. If no row has this name, nothing changes and no row is inserted.
	 */
	public synchronized static void upDataProdects( Context context,String speed,String pName){
		DBOpenHelper dbHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("downspeed", speed);
		db.update("productsdown", cv, "productsName = ?", new String[]{pName});
		db.close();
		dbHelper.close();
	}
	
	public static String selectProdectsCommendDownSpeed(Context context,String pName){
		// Returned unchanged when no row matches pName.
		String downSpeed = "";
		DBOpenHelper dbHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("productsdown", 
				new String[] { "downspeed"},
				"productsName = ?", 
				new String[]{pName}, 
				null, 
				null, 
				null);
		
		// Each row overwrites downSpeed, so with duplicate names the value of the last row the
		// cursor visits is returned.
		while(cursor.moveToNext()){
			downSpeed = cursor.getString(
					cursor.getColumnIndex("downspeed"));
		}
		cursor.close();
		db.close();
		dbHelper.close();
		return downSpeed;
	}

	/**
	 * 删除一个产品
	 * @param c
	 * @param pName
	 */
	public static void delectProdectByName(Context c,String pName){
		// Any failure is printed and swallowed, so callers cannot tell whether the row was
		// removed. Only the database is closed here, not the helper.
		try {
			DBOpenHelper dbHelper = new DBOpenHelper(c);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			db.delete("productsdown","productsName = ?",new String[]{pName});
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清空grouplist表
	 * @param c
	 */
	public static void delectProdects(Context c){
		// Despite the method name, this empties grouplist, the table saveGroupList replaces;
		// productsdown is left untouched.
		DBOpenHelper dbHelper = new DBOpenHelper(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete("grouplist",null,null);
		db.close();
	}

	/**
	 * 删除一个group
	 * @param gId
	 */
	public static void delGroupListItem(String gId, Context c) {
		// The two deletes run outside a transaction, so each one commits on its own.
		DBOpenHelper dbHelper = new DBOpenHelper(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete("grouplist", " w = ? ",
				new String[] { gId });
		db.delete("groupmain", " w = ? ",
				new String[] { gId });
		db.close();

	}

	/**
	 * Rows are appended to the caller's data.list, so passing an object that already holds items
	 * keeps them and adds the cached rows after them. A null cursor from the resolver also
	 * surfaces as NullPointerException on the first moveToNext.
	 */
	public static GroupListData getGroupListDataFromLocal(ContentResolver cr,
			GroupListData data) throws NullPointerException {
		log.d("从数据库获取圈列表信息");
		Cursor cur = cr.query(GroupSContentProvider.URI_GROUP_LIST, null, null,
				null, null);
		// Set before any row is checked, so it is already "OK" even when the method ends by
		// throwing.
		data.srsh_s3 = "OK";
		boolean flag = true;

		ArrayList<GroupPOJO> list = data.list;
		boolean hasNext = false;
		while (cur.moveToNext()) {
			hasNext = true;
			if (flag) {
				// Taken from the first row only. This works because saveGroupList writes the same
				// k1 and l1 to every row.
				data.k1 = cur.getString(cur
						.getColumnIndex("k1"));
				data.l1 = cur.getInt(cur
						.getColumnIndex("l1"));
				flag = false;
			}
			GroupPOJO pojo = new GroupPOJO();
			pojo.group_id = cur.getString(cur
					.getColumnIndex("w"));
			// w_t is read as an int and turned back into text; for example, a stored 3 becomes the
			// string "3".
			pojo.t = String.valueOf(cur.getInt(cur
					.getColumnIndex("w_t")));
			pojo.zo = cur.getString(cur
					.getColumnIndex("zo"));
			pojo.un = cur.getString(cur
					.getColumnIndex("un"));
			pojo.name = cur.getString(cur
					.getColumnIndex("groupname"));
			pojo.time = cur.getString(cur
					.getColumnIndex("ti"));
			pojo.num = cur.getString(cur
					.getColumnIndex("ct"));
			pojo.ns = cur.getString(cur
					.getColumnIndex("ns"));
			pojo.info = cur.getString(cur
					.getColumnIndex("ev"));
			pojo.at = cur.getString(cur
					.getColumnIndex("at"));
			pojo.tel = cur.getString(cur
					.getColumnIndex("cm"));
			pojo.ni = cur.getString(cur
					.getColumnIndex("ni"));
			list.add(pojo);
		}
		data.list = list;

		// A failure while closing is only printed and does not stop the empty check below.
		try {
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!hasNext) {
			// An empty table is reported as this exception rather than as an empty list, so
			// callers must catch it to treat the cache as missing.
			throw new NullPointerException("GroupListData is null 数据库中没有记录");
		}
		return data;
	}

	/**
	 * 存储圈主页信息到数据库
	 * 
	 * @param c
	 * @param data
	 */
	public static void saveGroupMain(Context c, GroupMainData data) {
		// The transaction deletes this group's row from grouplist, not from groupmain. Existing
		// groupmain rows for the group stay until delGroupMain or delGroupListItem removes them,
		// and the new rows are added beside them.
		DBOpenHelper dbHelper = new DBOpenHelper(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction();
		db.delete("grouplist", " w = ? ",
				new String[] { data.group_id });

		int len = data.groups_list.size();
		ContentValues meta = new ContentValues();
		// Group-level values are copied to every row. The "w" set here is overwritten per row by
		// pojo.w below.
		meta.put("w", data.group_id);
		meta.put("k1", data.group_k1);
		meta.put("l1", data.group_l1);
		meta.put("groupname", data.group_name);
		meta.put("at", data.group_at);
		meta.put("zo", data.group_zo);
		meta.put("rp", data.group_rp);
		meta.put("sy", data.group_sy);
		meta.put("gn", data.group_gn);
		List<GroupMainPOJO> list = data.groups_list;
		for (int i = 0; i < len; i++) {
			GroupMainPOJO pojo = list.get(i);

			ContentValues v = new ContentValues(meta);
			// Each row is keyed by the item's own w. delGroupMain and delGroupListItem delete
			// groupmain rows by this value.
			v.put("w", pojo.w);
			v.put("i", pojo.i);
			v.put("id", pojo.id);
			v.put("ni", pojo.sponsor);
			v.put("title", pojo.name);
			v.put("mo", pojo.mo);
			v.put("z", pojo.group_info);
			v.put("ti", pojo.time);
			v.put("se", pojo.overTime);
			v.put("invite", pojo.invite_num);
			v.put("pp", pojo.num);
			v.put("actplace", pojo.activity_place);
			v.put("ma", pojo.vote_max);
			v.put("mi", pojo.vote_min);
			v.put("ns", pojo.img);
			v.put("rc", pojo.comment_num);
			v.put("cd", pojo.cd);
			v.put("at2", pojo.local);
			v.put("cm", pojo.tel);
			v.put("ns2", pojo.ns);
			v.put("rf", pojo.rf);
			v.put("fo", pojo.fo);
			v.put("vl", pojo.vl);
			v.put("jing", pojo.jing);
			v.put("wei", pojo.wei);
			
			db.insert("groupmain", "_id", v);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * 获取圈主页信息
	 * 
	 * @param cr
	 * @param data
	 * @return
	 */
	public static GroupMainData getGroupMainDataFromLocal(ContentResolver cr,
			GroupMainData data) throws NullPointerException {
		log.d("从数据库获取圈主页信息");
		// No selection is passed, so the rows returned are whatever the provider yields for
		// URI_GROUP_MAIN, across every stored w value.
		Cursor cur = cr.query(GroupSContentProvider.URI_GROUP_MAIN, null, null,
				null, null);
		ArrayList<GroupMainPOJO> list = data.groups_list;
		boolean flag = true;
		boolean hasNext = false;
		while (cur.moveToNext()) {
			hasNext = true;
			if (flag) {
				// Group-level fields come from the first row only, mirroring how saveGroupMain
				// repeats them on every row.
				data.group_k1 = cur.getString(cur
						.getColumnIndex("k1"));
				data.group_l1 = cur.getString(cur
						.getColumnIndex("l1"));
				data.group_name = cur.getString(cur
						.getColumnIndex("groupname"));
				data.group_at = cur.getString(cur
						.getColumnIndex("at"));
				data.group_zo = cur.getString(cur
						.getColumnIndex("zo"));
				data.group_rp = cur.getString(cur
						.getColumnIndex("rp"));
				data.group_sy = cur.getString(cur
						.getColumnIndex("sy"));
				data.group_gn = cur.getString(cur
						.getColumnIndex("gn"));
				flag = false;
			}
			GroupMainPOJO pojo = new GroupMainPOJO();
			pojo.w = cur.getString(cur
					.getColumnIndex("w"));
			// The column is parsed from its text. A stored 12 comes back as "12" and then 12,
			// while a null column makes Integer.valueOf throw NumberFormatException, which
			// propagates instead of the NullPointerException below.
			pojo.i = Integer.valueOf(cur.getString(cur
					.getColumnIndex("i")));
			pojo.id = cur.getString(cur
					.getColumnIndex("id"));
			pojo.sponsor = cur.getString(cur
					.getColumnIndex("ni"));
			pojo.name = cur.getString(cur
					.getColumnIndex("title"));
			pojo.mo = cur.getString(cur
					.getColumnIndex("mo"));
			pojo.group_info = cur.getString(cur
					.getColumnIndex("z"));
			pojo.time = cur.getString(cur
					.getColumnIndex("ti"));
			pojo.overTime = cur.getString(cur
					.getColumnIndex("se"));
			pojo.invite_num = cur.getString(cur
					.getColumnIndex("invite"));
			pojo.num = cur.getString(cur
					.getColumnIndex("pp"));
			pojo.activity_place = cur.getString(cur
					.getColumnIndex("actplace"));
			pojo.vote_max = cur.getString(cur
					.getColumnIndex("ma"));
			pojo.vote_min = cur.getString(cur
					.getColumnIndex("mi"));
			pojo.img = cur.getString(cur
					.getColumnIndex("ns"));
			pojo.comment_num = cur.getString(cur
					.getColumnIndex("rc"));
			pojo.cd = cur.getString(cur
					.getColumnIndex("cd"));
			pojo.local = cur.getString(cur
					.getColumnIndex("at2"));
			pojo.tel = cur.getString(cur
					.getColumnIndex("cm"));
			pojo.ns = cur.getString(cur
					.getColumnIndex("ns2"));
			pojo.rf = cur.getString(cur
					.getColumnIndex("rf"));
			pojo.fo = cur.getString(cur
					.getColumnIndex("fo"));
			pojo.vl = cur.getString(cur
					.getColumnIndex("vl"));
			pojo.jing = cur.getString(cur.getColumnIndex("jing"));
			pojo.wei = cur.getString(cur.getColumnIndex("wei"));

			list.add(pojo);
		}

		try {
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike the group list loader, srsh_s3 and the list are only set after at least one row
		// was found.
		if (!hasNext) {
			throw new NullPointerException("GroupMainData  is null");
		}
		data.groups_list = list;
		data.srsh_s3 = "OK";
		return data;
	}

	/**
	 * 删除圈主页的数据
	 * 
	 * @param gId
	 * @param c
	 */
	public static void delGroupMain(String gId, Context c) {
		// Only groupmain is touched; the group's grouplist row stays.
		DBOpenHelper dbHelper = new DBOpenHelper(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete("groupmain", " w = ? ",
				new String[] { gId });
		db.close();
	}

	/**
	 * 存储登陆信息到数据库
	 * 
	 * @param cr
	 * @param data
	 */
	public static void saveLoginData(ContentResolver cr, LoginData data) {
		// All stored login rows are deleted first, so getLoginDataFromLocal, which reads only the
		// first row, sees the record inserted below. The delete and the insert are separate
		// provider calls with no transaction around them.
		log.d("存储登陆信息到数据库");
		cr.delete(GroupSContentProvider.URI_LOGON, null, null);

		ContentValues v = new ContentValues();
		v.put("mn", data.mn);
		v.put("tel", data.telephonyNumber);
		v.put("hea_gap", data.hea_gap);
		v.put("hea_url", data.hea_url);
		v.put("upd_fce", data.fce);
		v.put("upd_url", data.url);
		v.put("upd_des", data.des);
		// data.ver is kept under the column "upd_var", and getLoginDataFromLocal reads it back
		// from the same key.
		v.put("upd_var", data.ver);
		v.put("sip", data.sip);
		v.put("ni", data.ni);
		v.put("au", data.au);
		v.put("ns", data.ns);
		v.put("us", data.us);
		v.put("fs", data.fs);
		v.put("py", data.py);
		v.put("map", data.map);
		v.put("vm", data.vm);
		v.put("idn", data.idn);
		v.put("sex", data.sex);
		v.put("pca", data.pca);
		v.put("cdt", data.cdt);
		v.put("ldt", data.ldt);
		v.put("uid", data.uid);
		v.put("lastnum", data.lastnum);
		cr.insert(GroupSContentProvider.URI_LOGON, v);
		log.d("存储登陆信息到数据库OK~~~~~");
	}

	/**
	 * 从本地获取登陆信息
	 * 
	 * @param cr
	 * @param data
	 * @return
	 */
	public static LoginData getLoginDataFromLocal(ContentResolver cr,
			LoginData data) throws NullPointerException {
		log.d("从数据库获取登陆信息");
		boolean f = false;
		// Only the first row is used, and if there is none, f stays false and the method throws.
		Cursor cur = cr.query(GroupSContentProvider.URI_LOGON, null, null,
				null, null);
		if (cur.moveToNext()) { // 查询出用户信息
			f = true;
			data.mn = cur.getString(cur.getColumnIndex("mn"));
			data.telephonyNumber = cur.getString(cur
					.getColumnIndex("tel"));
			data.hea_gap = cur.getString(cur
					.getColumnIndex("hea_gap"));
			data.hea_url = cur.getString(cur
					.getColumnIndex("hea_url"));
			// fce, au and us are stored as values and read back as text, then parsed. For example,
			// 1 round-trips as "1" and then 1; a null column throws NumberFormatException.
			data.fce = Integer.valueOf(cur.getString(cur.getColumnIndex("upd_fce")));
			data.url = cur.getString(cur
					.getColumnIndex("upd_url"));
			data.des = cur.getString(cur
					.getColumnIndex("upd_des"));
			data.ver = cur.getString(cur
					.getColumnIndex("upd_var"));
			data.sip = cur.getString(cur
					.getColumnIndex("sip"));
			data.ni = cur.getString(cur.getColumnIndex("ni"));
			data.au = Integer.valueOf(cur.getString(cur.getColumnIndex("au")));
			data.ns = cur.getString(cur.getColumnIndex("ns"));
			data.us = Integer.valueOf(cur.getString(cur.getColumnIndex("us")));
			data.fs = cur.getString(cur.getColumnIndex("fs"));
			data.py = cur.getString(cur.getColumnIndex("py"));
			data.map = cur.getString(cur.getColumnIndex("map"));
			data.vm = cur.getString(cur.getColumnIndex("vm"));
			data.idn = cur.getString(cur.getColumnIndex("idn"));
			data.sex = cur.getString(cur.getColumnIndex("sex"));
			data.pca = cur.getString(cur.getColumnIndex("pca"));
			data.cdt = cur.getString(cur.getColumnIndex("cdt"));
			data.ldt = cur.getString(cur.getColumnIndex("ldt"));
			data.uid = cur.getString(cur.getColumnIndex("uid"));
			data.lastnum = cur.getString(cur.getColumnIndex("lastnum"));
		}
		try {
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!f) {
			throw new NullPointerException("login data is null");
		}
		// Reached only when a row was found and every parse succeeded.
		log.d("获取数据库中登录信息成功");
		return data;
	}

	/**
	 * 保存trends list
	 * 
	 * @param c
	 * @param data
	 * @param type
	 */
	public static void saveTrends(Context c, TrendsData data, int type) {
		// Replaces only the rows of one trends type, so lists cached for other types survive.
		DBOpenHelper dbHelper = new DBOpenHelper(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction();
		db.delete("trends", " type = ? ",
				new String[] { type + "" });

		int len = data.v.size();
		ContentValues meta = new ContentValues();
		meta.put("k1", data.k1);
		meta.put("l1", data.l1);
		// Stored on every row so the delete above and getTrendsDataFromLocal can select by type.
		meta.put("type", type);
		List<TrendsPOJO> list = data.v;
		for (int i = 0; i < len; i++) {
			TrendsPOJO pojo = list.get(i);
			ContentValues v = new ContentValues(meta);
			v.put("w", pojo.w);
			v.put("topic", pojo.to);
			v.put("z", pojo.z);
			v.put("ew", pojo.ew);
			v.put("ctp", pojo.ctp);
			v.put("ns", pojo.ns);
			v.put("ni", pojo.ni);
			v.put("pid", pojo.pid);
			v.put("ns1", pojo.ns1);
			v.put("nt", pojo.nt);
			v.put("v1", pojo.v1);
			v.put("gn", pojo.gn);
			v.put("gw", pojo.gw);
			v.put("gmt", pojo.gmt);
			v.put("cuid", pojo.cuid);
			v.put("ti", pojo.ti);
			v.put("btp", pojo.btp);
			db.insert("trends", "_id", v);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * 获取trends
	 * 
	 * @param cr
	 * @param data
	 * @param type
	 * @return
	 */
	public static TrendsData getTrendsDataFromLocal(ContentResolver cr,
			TrendsData data, int type) throws NullPointerException {
		// The selection is built by concatenating an int, so it only ever contains a number; for
		// example, type 2 gives " type = 2".
		Cursor cur = cr.query(GroupSContentProvider.URI_TRENDS, null, " type = "
				+ type, null, null);
		// Set before the empty check, so it is "OK" even when the method throws.
		data.srsh_s3 = "OK";
		boolean flag = true;
		ArrayList<TrendsPOJO> list = data.v;
		boolean hasNext = false;
		while (cur.moveToNext()) {
			// hasNext is only set inside the first-row branch, but that branch runs on the first
			// row, so the result matches the other loaders.
			if (flag) {
				hasNext = true;
				data.k1 = cur.getString(cur
						.getColumnIndex("k1"));
				data.l1 = cur.getString(cur
						.getColumnIndex("l1"));
				flag = false;
			}
			TrendsPOJO pojo = new TrendsPOJO();
			pojo.w = cur.getString(cur
					.getColumnIndex("w"));
			pojo.to = cur.getString(cur
					.getColumnIndex("topic"));
			pojo.z = cur.getString(cur
					.getColumnIndex("z"));
			pojo.ew = cur.getString(cur
					.getColumnIndex("ew"));
			pojo.ctp = cur.getString(cur
					.getColumnIndex("ctp"));
			pojo.ns = cur.getString(cur
					.getColumnIndex("ns"));
			pojo.ni = cur.getString(cur
					.getColumnIndex("ni"));
			pojo.pid = cur.getString(cur
					.getColumnIndex("pid"));
			pojo.ns1 = cur.getString(cur
					.getColumnIndex("ns1"));
			pojo.nt = cur.getString(cur
					.getColumnIndex("nt"));
			pojo.v1 = cur.getString(cur
					.getColumnIndex("v1"));
			pojo.gn = cur.getString(cur
					.getColumnIndex("gn"));
			pojo.gw = cur.getString(cur
					.getColumnIndex("gw"));
			pojo.gmt = cur.getString(cur
					.getColumnIndex("gmt"));
			pojo.cuid = cur.getString(cur
					.getColumnIndex("cuid"));
			pojo.ti = cur.getString(cur
					.getColumnIndex("ti"));
			list.add(pojo);
		}
		data.v = list;
		try {
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No rows for this type is reported as NullPointerException, after the cursor has been
		// closed.
		if (!hasNext) {
			throw new NullPointerException("trends data  is null");
		}
		return data;
	}

	public static void delOneTrends(Context c, String did) {
		DBOpenHelper dbHelper = new DBOpenHelper(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Matches on w alone, so a trends row with this id is removed from every type's cached
		// list.
		db.delete("trends", " w = ? ", new String[] { did });
		db.close();
	}

	public static int getGroupListCount(Context c) {
		DBOpenHelper dbHelper = new DBOpenHelper(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = db.query("grouplist",
				new String[] { "w" }, null,
				null, null, null, null, "1");
		int num = cur.getCount();
		// Closing is wrapped so a failure here is printed and the count already read is still
		// returned.
		try {
			cur.close();
			db.close();
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
}
