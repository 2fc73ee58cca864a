/*
 * Exposes one SQLite database through a content provider in which the first path segment of each
 * URI names the table. Seven table paths share two match codes: a bare table path acts on many
 * rows, and a path ending in a number acts on the row with that _id. Query, update and delete fold
 * that id into the selection, and insert returns a URI that carries the new row id. Android runs
 * onCreate before any other call, and every method depends on the helper and logger created there.
 */
package miriren.groups.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import miriren.groups.util.HLog;

public class GroupSContentProvider extends ContentProvider {
	private static final String AUTHORITY = "miriren.groups.provider.GroupSContentProvider";
	private static final String CONTENT = "content://";
	private static final int GROUP_S_LIST = 1;
	private static final int GROUP_S = 2;
	/**
	 * Every table reuses the same two codes, so a match tells only list versus single row; any
	 * unregistered path gives NO_MATCH, and each method then throws IllegalArgumentException.
	 */
	private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private DBOpenHelper dbHelper;
	private HLog log;
	static {
		matcher.addURI(AUTHORITY, "groupsta", GROUP_S_LIST);//所有新数据
		// The "#" wildcard matches only a numeric segment, so "groupsta/abc" does not match.
		matcher.addURI(AUTHORITY, "groupsta/#", GROUP_S);//具体哪一条新数据
		//登录信息
		matcher.addURI(AUTHORITY, "logon_info", GROUP_S_LIST);
		matcher.addURI(AUTHORITY, "logon_info/#", GROUP_S);
		//动态信息
		matcher.addURI(AUTHORITY, "trends", GROUP_S_LIST);
		matcher.addURI(AUTHORITY, "trends/#", GROUP_S);
		//群组首页数据
		matcher.addURI(AUTHORITY, "groupmain", GROUP_S_LIST);
		matcher.addURI(AUTHORITY, "groupmain/#", GROUP_S);
		//群组列表数据
		matcher.addURI(AUTHORITY, "grouplist", GROUP_S_LIST);
		matcher.addURI(AUTHORITY, "grouplist/#", GROUP_S);
		//群组基础数据
		matcher.addURI(AUTHORITY, "basicdata", GROUP_S_LIST);
		matcher.addURI(AUTHORITY, "basicdata/#", GROUP_S);
		//群组功能数据
		matcher.addURI(AUTHORITY, "functiondata", GROUP_S_LIST);
		matcher.addURI(AUTHORITY, "functiondata/#", GROUP_S);
	}
	//所有新数据
	public static final Uri URI_G_S = Uri.parse(CONTENT + AUTHORITY + "/"+ "groupsta");
	//登录信息
	public static final Uri URI_LOGON = Uri.parse(CONTENT + AUTHORITY + "/"+ "logon_info");
	//群组列表
	public static final Uri URI_GROUP_LIST = Uri.parse(CONTENT + AUTHORITY + "/"+ "grouplist");
	//关注
	public static final Uri URI_TRENDS = Uri.parse(CONTENT + AUTHORITY + "/"+ "trends");
	//群组首页
	public static final Uri URI_GROUP_MAIN = Uri.parse(CONTENT + AUTHORITY + "/"+ "groupmain");
	//群组基础数据
	public static final Uri URI_BASIC_DATA = Uri.parse(CONTENT + AUTHORITY + "/"+ "basicdata");
	//群组功能数据
	public static final Uri URI_FUNCTION_DATA = Uri.parse(CONTENT + AUTHORITY + "/"+ "functiondata");

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tableName = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
		log.d("delete tableName = " + tableName);
		int num = 0;
		long personid;
		switch (matcher.match(uri)) {
		case GROUP_S_LIST:
			// A null selection removes every row of the table.
			num = db.delete(tableName, selection, selectionArgs);
			break;
		case GROUP_S:
			personid = ContentUris.parseId(uri);
			// For trends/5 with no selection the clause becomes "_id=5"; with selection "type=?"
			// it becomes "type=? and _id=5", and selectionArgs still binds only the caller's
			// placeholders.
			if (selection == null || "".equals(selection.trim()))
				selection = "_id" + "=" + personid;
			else
				selection = selection + " and " + "_id" + "=" + personid;
			num = db.delete(tableName, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		return num;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tableName = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
		Uri result = null;
		long id;
		switch (matcher.match(uri)) {
		case GROUP_S_LIST:
			// The "_id" null-column hack lets an empty ContentValues still insert a row;
			// SQLiteDatabase.insert returns -1 on failure, so the returned URI then ends in -1.
			id = db.insert(tableName, "_id", values);
			result = ContentUris.withAppendedId(uri, id);
			break;
		case GROUP_S:
			id = db.insert(tableName, "_id", values);
			String temp = uri.toString();
			// keep the trailing "/" so the new row id replaces the old one
			temp = temp.substring(0, temp.lastIndexOf("/") + 1);
			// For …/trends/5 and a new id of 12 the result is …/trends/12; the id in the request
			// URI plays no part in the insert itself.
			temp = temp + id;
			result = Uri.parse(temp);
			break;
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		return result;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DBOpenHelper(getContext());
		log = new HLog(this);
		// Returning true reports a successful load.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tableName = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
		log.d("query tableName = " + tableName);
		Cursor temp = null;
		long personid;
		switch (matcher.match(uri)) {
		case GROUP_S_LIST:
			temp = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case GROUP_S:
			// parseId reads the last segment as a long, which the "#" match has already required
			// to be numeric.
			personid = ContentUris.parseId(uri);
			if (selection == null || "".equals(selection.trim()))
				selection = "_id" + "=" + personid;
			else
				selection = selection + " and " + "_id" + "=" + personid;
			temp = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		return temp;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tableName = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
		log.d("update tableName = " + tableName);
		int num = 0;
		long personid;
		switch (matcher.match(uri)) {
		case GROUP_S_LIST:
			// Applies values to every row that matches the selection, or to the whole table when
			// the selection is null.
			num = db.update(tableName, values, selection, selectionArgs);
			break;
		case GROUP_S:
			personid = ContentUris.parseId(uri);
			if (selection == null || "".equals(selection.trim()))
				selection = "_id" + "=" + personid;
			else
				selection = selection + " and " + "_id" + "=" + personid;
			num = db.update(tableName, values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		return num;
	}

}
