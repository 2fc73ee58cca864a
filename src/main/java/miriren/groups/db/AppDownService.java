/*
 * Keeps download bookkeeping in SQLite through DBOpenHelper. The filedownlog table holds one
 * downlength per (downpath, threadid): save writes the rows, update moves one of them, getData
 * reads them back as a map, and delete drops every row for a path. A second table holds a
 * downspeed string per productsName. Each method first calls openHelper(), which reassigns the
 * shared field, and ends in closeDb.
 */
package miriren.groups.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import miriren.groups.db.DBOpenHelper.Table;

import java.util.HashMap;
import java.util.Map;

/**
 * Each method builds a fresh DBOpenHelper and closes it along with the database, so nothing stays
 * open between calls. The synchronized methods replace and close the shared field, which is why
 * they must not overlap.
 */
public class AppDownService {
	/**
	 * Reassigned at the start of every method. closeDb closes whatever helper the field holds at
	 * that moment, so a call must not let another call swap it in between.
	 */
	private DBOpenHelper openHelper;
	private Context context;

	public AppDownService(Context context) {
		this.context = context;
		// This helper is never used directly, because every method builds its own before touching
		// the database.
		openHelper();
	}

	private void openHelper() {
		openHelper = new DBOpenHelper(context);
	}

	/**
	 * Maps threadid to downlength for one path, and is empty when the path has no rows. If a
	 * thread has several rows, the last one read wins. Errors propagate after the cursor and
	 * database are closed.
	 */
	public  synchronized Map<Integer, Integer> getData(String path) {
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			openHelper();
			db = openHelper.getReadableDatabase();
			// Example: rows (1, 300), (2, 120) and (1, 450) for the same path give {1=450, 2=120}.
			cursor = db.rawQuery(
					"select threadid, downlength from filedownlog where downpath=?",
					new String[] { path });
			while (cursor.moveToNext()) {
				data.put(cursor.getInt(0), cursor.getInt(1));
			}
			return data;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The cursor is closed before the database and helper that produced it.
			closeDb(db);
		}
	}

	/**
	 * Inserts one row per entry without removing older ones, so saving a path twice leaves
	 * duplicates. All inserts commit together or not at all.
	 */
	public synchronized void save(String path, Map<Integer, Integer> map) {
		SQLiteDatabase db = null;
		try {
			openHelper();
			db = openHelper.getWritableDatabase();
			// Without this transaction every insert would commit on its own, and a failure halfway
			// would leave some threads saved for the path and others not.
			db.beginTransaction();
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				db.execSQL(
						"insert into filedownlog(downpath, threadid, downlength) values(?,?,?)",
						new Object[] { path, entry.getKey(), entry.getValue() });
			}
			db.setTransactionSuccessful();
		} finally {
			// Rolls back unless setTransactionSuccessful was reached, so any exception in the loop
			// discards every insert.
			db.endTransaction();
			closeDb(db);
		}
	}

	/**
	 * Missing rows are not created; errors are printed and swallowed.
	 */
	public synchronized void update(String path, int threadId, int pos) {
		SQLiteDatabase db = null;
		try {
			openHelper();
			db = openHelper.getWritableDatabase();
			// Matches nothing if save never wrote the (path, threadId) row, and still reports no
			// error.
			db.execSQL(
					"update filedownlog set downlength=? where downpath=? and threadid=?",
					new Object[] { pos, path, threadId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}

	}

	public synchronized void delete(String path) {
		SQLiteDatabase db = null;
		try {
			openHelper();
			db = openHelper.getWritableDatabase();
			// Removes the rows for every thread of the path.
			db.execSQL("delete from filedownlog where downpath=?",
					new Object[] { path });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
	}
	
	public  synchronized void upDataProdects(Context context, String downloadSpeed, String productsName){
		//数据操作
		SQLiteDatabase db = null;
		try {
			openHelper();
			db = openHelper.getWritableDatabase();
			// The table name is concatenated into the SQL, but both values are bound as string
			// arguments. A productsName with no row changes nothing.
			db.execSQL("update "+Table.TABLE_PRODUCTSDOWN+" set downspeed=? where productsName = ?",new String[]{downloadSpeed, productsName});
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDb(db);
		}
	}
	/**
	 * 根据下载商品的名来查询下载速度
	 * @param context
	 * @param productsName
	 * @return
	 */
	public String selectProdectsCommendDownSpeed(Context context, String productsName){
		SQLiteDatabase db = null;
		// Returned when no row matches or the query fails.
		String downSpeed = "";
		Cursor cursor = null;
		try{
			//三步的第一步创建数据库帮助类
			openHelper();
			//第二步
			db = openHelper.getReadableDatabase();
			//第三步查询
			cursor = db.query(Table.TABLE_PRODUCTSDOWN, new String[]{Table.ProductsCommend.downspeed}, Table.ProductsCommend.productsName+" = ?", new String[]{productsName}, null, null, null);
			while(cursor.moveToNext()){
				// Keeps the value from the last matching row, so when a name has duplicates the
				// last one read is returned.
				downSpeed = cursor.getString(cursor.getColumnIndex(Table.ProductsCommend.downspeed));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			closeDb(db);
			
		}
		return downSpeed;
	}
    /**
     * 根据商品的名称来移出一条商品的数据
     * @param c
     * @param productsName
     */
	public  void delectProdectByName(Context c, String productsName){
		
		SQLiteDatabase db = null;
		try {
			openHelper();
			db = openHelper.getReadableDatabase();
			// Removes every row with this productsName. No match deletes nothing.
			db.delete(Table.TABLE_PRODUCTSDOWN, Table.ProductsCommend.productsName + " = ?", new String[]{productsName});
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDb(db);
		}
		
	}
	/**
	 * 删除群列表表中的所有数据
	 * @param c
	 */
     public  void delectProdects(Context c){
		
		SQLiteDatabase db = null;
		try {
			openHelper();
			db = openHelper.getReadableDatabase();
			// The null where clause deletes every row of grouplist.
			db.delete("grouplist", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDb(db);
			
		}
	}
     /**
      * 关闭数据库
      */
	public void closeDb(SQLiteDatabase db) {
		// Closes the database first, then the helper that opened it. Either argument may be null,
		// for example when getWritableDatabase failed.
		if (db != null) {
			db.close();
		}
		if(openHelper != null){
		openHelper.close();
		}
	}

}
