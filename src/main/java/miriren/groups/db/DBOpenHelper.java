/*
 * Defines the local SQLite schema for the app's "groups" database and opens it through Android's
 * SQLiteOpenHelper. The framework calls onCreate when the database file is new. It creates ten
 * tables and seeds one row of text values in groupsta. The framework calls onUpgrade when the
 * stored version is below VERSION; it drops six of those tables and then reruns onCreate. Table
 * and column names live in string constants on this class and on the nested Table class and its
 * holders, so other code can build queries from the same names. Table also holds nine of the ten
 * CREATE statements as constants, which onCreate does not execute; it builds its own equivalent
 * strings.
 */
package miriren.groups.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database is opened lazily: onCreate or onUpgrade runs only when getReadableDatabase or
 * getWritableDatabase is first called on an instance, not in the constructor.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * File name handed to the framework; every table below lives in this one database.
	 */
	private static final String DBNAME = "groups";
	/**
	 * Primary-key column shared by most tables. filedownlog is keyed on id instead, so code
	 * reading that table must use RecommendApp.id, not this constant.
	 */
	public static final String ID = "_id";
	/**
	 * The table that onCreate seeds with exactly one row. Its columns are the G_S_ constants
	 * below, each declared varchar(20).
	 */
	public static final String TATLE_NAME = "groupsta";
	/**
	 * Each G_S_ constant names one groupsta column. onCreate stores text in every one of them, so
	 * readers get strings back, not numbers.
	 */
	public static final String G_S_DATA = "_date";// 获取新手引导数据时间标记1
	public static final String G_S_EXIT = "_exit";// 退出新手引导2
	public static final String G_S_LOGOUT = "logout";// 注销新手引导3
	public static final String G_S_RECOMMEND_GRONAME = "recommend_groupname";// 推荐圈列表输入群名称4
	public static final String G_S_SELF_GRONAME = "self_groupname";// 自定义建群输入群名称5
	public static final String G_S_GUIDE_NEWGRO = "guide_newgroup";// 使用引导教你自己建群6
	public static final String G_S_SELT_NEWGRO = "self_newgroup";// 我要自己建群7
	public static final String G_S_NEW_CONTACT = "new_contact";// 创建全新圈8
	public static final String G_S_OTHER = "other";// 其他的9
	public static final String G_S_SEND_SMS = "send_sms";// 发送短信号码10
	public static final String G_S_CAMERA = "camera";// 照相机选图标11
	public static final String G_S_SEND_ALLSMS = "send_all_sms";// 发送多条短信12
	public static final String G_S_CALL = "_call";// 呼叫13
	public static final String G_S_INVITE = "_invite";// 邀请信息14
	public static final String G_S_UPDATA = "_updata";// 升级信息15
	public static final String G_S_MORE = "_more";
	/**
	 * Raising this makes the framework call onUpgrade on existing installs, which drops and
	 * rebuilds six tables and erases their rows.
	 */
	private static final int VERSION = 6;
	// 下载商品表的名称
	public static final String TABLE_PRODUCTSDOWN = "productsdown";
	/**
	 * Used by onCreate, onUpgrade and Table.CreateGroupListTable alike, so renaming it changes all
	 * three.
	 */
	public static final String TATLE_GROUPLIST = "grouplist";
	public static final String TATLE_GROUPLOGINDATA_NAME = "groups_login";

	/**
	 * A null CursorFactory makes queries return the framework's default cursors.
	 */
	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	/**
	 * The framework runs this inside its own transaction. If any execSQL throws, every table is
	 * rolled back and the version stays unset for the next open. Every statement uses IF NOT
	 * EXISTS, which matters when onUpgrade calls back in: tables it did not drop are left exactly
	 * as they are.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Sixteen text columns follow the key. SQLite gives varchar(n) TEXT affinity and does not
		// enforce the length, so a value longer than 20 characters is stored in full.
		String sqlSTA = "CREATE TABLE IF NOT EXISTS " + TATLE_NAME + " ("
				+ ID + " integer primary key autoincrement, " + G_S_DATA
				+ " varchar(20)" + ", " + G_S_EXIT + " varchar(20)" + ", "
				+ G_S_LOGOUT + " varchar(20)" + "," + G_S_RECOMMEND_GRONAME
				+ " varchar(20)" + "," + G_S_SELF_GRONAME + " varchar(20)"
				+ ", " + G_S_GUIDE_NEWGRO + " varchar(20)" + ","
				+ G_S_SELT_NEWGRO + " varchar(20)" + "," + G_S_NEW_CONTACT
				+ " varchar(20)" + "," + G_S_OTHER + " varchar(20)" + ","
				+ G_S_SEND_SMS + " varchar(20)" + "," + G_S_CAMERA
				+ " varchar(20)" + "," + G_S_SEND_ALLSMS + " varchar(20)" + ","
				+ G_S_CALL + " varchar(20)" + "," + G_S_INVITE + " varchar(20)"
				+ "," + G_S_UPDATA + " varchar(20)" + "," + G_S_MORE
				+ " varchar(20)" + ")";
		db.execSQL(sqlSTA);
		// Must stay in step with Table.CreateLoginTable. The upd_ver constant writes a column
		// named upd_var, and us, fs and py are the only two-character columns here.
		String sqlLogin = "CREATE TABLE IF NOT EXISTS " + Table.TABLE_LOGONINFO
				+ " (" + ID + " integer primary key autoincrement, "
				+ Table.Login.mn + " varchar(10)," + Table.Login.tel
				+ " varchar(20)," + Table.Login.hea_gap + " varchar(20),"
				+ Table.Login.hea_url + " varchar(20)," + Table.Login.upd_fce
				+ " varchar(20)," + Table.Login.upd_url + " varchar(20),"
				+ Table.Login.upd_des + " varchar(20)," + Table.Login.upd_ver
				+ " varchar(20)," + Table.Login.sip + " varchar(20)"
				+ "," + Table.Login.ni + " varchar(20)," + Table.Login.au
				+ " varchar(20)," + Table.Login.ns + " varchar(20)," + Table.Login.us
				+ " varchar(2)," + Table.Login.fs + " varchar(2)," + Table.Login.py
				+ " varchar(2)," + Table.Login.map + " varchar(20)," + Table.Login.vm
				+ " varchar(20)," + Table.Login.idn+ " varchar(20),"
				+ Table.Login.sex + " varchar(20)" + "," + Table.Login.pca
				+ " varchar(20)" + "," + Table.Login.cdt + " varchar(20)" + ","
				+ Table.Login.ldt + " varchar(20)" + "," + Table.Login.uid
				+ " varchar(20)" + "," + Table.Login.lastnum
				+ " varchar(20)" + ")";
		db.execSQL(sqlLogin);
		// Column w is GroupList.GROUP_ID and zo is GROUP_MEM_NUM. groupmain below uses the same
		// names as literals, but the two tables share no data.
		String sqlgrouplist = "CREATE TABLE IF NOT EXISTS " + TATLE_GROUPLIST 
				+" (" + ID + " integer primary key autoincrement, "
				+ Table.GroupList.K1 + " varchar(5)," 
				+ Table.GroupList.L1 + " varchar(5)," 
				+ Table.GroupList.GROUP_ID + " varchar(20), " 
				+ Table.GroupList.GROUP_ID_ATTR + " varchar(2), " 
				+ Table.GroupList.GROUP_MEM_NUM + " varchar(5)," 
				+ Table.GroupList.GROUP_UN + " varchar(2)" + "," 
				+ Table.GroupList.GROUP_NAME + " varchar(20)" + "," 
				+ Table.GroupList.GROUP_TI + " varchar(20)" + "," 
				+ Table.GroupList.GROUP_CT + " varchar(5)" + "," 
				+ Table.GroupList.GROUP_NS + " varchar(40)" + "," 
				+ Table.GroupList.GROUP_EV + " varchar(80)" + "," 
				+ Table.GroupList.GROUP_AT + " varchar(2)" + "," 
				+ Table.GroupList.GROUP_CM + " varchar(20)" + "," 
				+ Table.GroupList.GROUP_NI + " varchar(20)" + ")";
		db.execSQL(sqlgrouplist);
		
		// Apart from K1 and L1, groupmain's columns have no constants; they are bare literals.
		// Code reading them must repeat these exact names, such as at2, ns2, jing and wei.
		String sqlgroupmain = "CREATE TABLE IF NOT EXISTS " + Table.TABLE_GROUPMAIN 
				+" (" + ID + " integer primary key autoincrement, "
				+ "w varchar(20), " 
				+ Table.K1 + " varchar(20), " 
				+ Table.L1 + " varchar(20), " 
				+ "groupname varchar(20), " 
				+ "at varchar(20), " 
				+ "zo varchar(20), " 
				+ "rp varchar(20), " 
				+ "sy varchar(20), " 
				+ "gn varchar(20), " 
				+ "did varchar(20), " 
				+ "i varchar(20)," 
				+ "id varchar(20),"
				+ "ni varchar(20),"
				+ "title varchar(40),"
				+ "mo varchar(20),"
				+ "z varchar(40),"
				+ "ti varchar(20),"
				+ "se varchar(20),"
				+ "invite varchar(5),"
				+ "pp varchar(5),"
				+ "actplace varchar(40),"
				+ "ma varchar(10),"
				+ "mi varchar(10),"
				+ "ns varchar(40),"
				+ "rc varchar(5),"
				+ "cd varchar(2),"
				+ "at2 varchar(2),"
				+ "cm varchar(11),"
				+ "ns2 varchar(40),"
				+ "rf varchar(2),"
				+ "fo varchar(2),"
				+ "vl varchar(20),"
				+ "jing varchar(20),"
				+ "wei varchar(20)" + ")";
		db.execSQL(sqlgroupmain);
		// Rows point at a group only through the gid text column (GroupMember.GROUPID). No foreign
		// key or index is declared, so SQLite does not check that a gid exists in any other table.
		String sqlgroupmember = "CREATE TABLE IF NOT EXISTS " + Table.TABLE_GROUPMEMBER 
				+" (" + ID + " integer primary key autoincrement, "
				+ Table.GroupMember.GROUPID + " varchar(20)," 
				+ Table.GroupMember.SF + " varchar(2)," 
				+ Table.GroupMember.NI + " varchar(20)," 
				+ Table.GroupMember.MO + " varchar(20)," 
				+ Table.GroupMember.IS + " varchar(2)," 
				+ Table.GroupMember.NS + " varchar(20)" + "," 
				+ Table.GroupMember.SM + " varchar(2)" + "," 
				+ Table.GroupMember.MN + " varchar(20)" + ")";
		db.execSQL(sqlgroupmember);
		// The type column has no constant in Trends, and Trends.WID writes column w. NS1 is the
		// widest column at varchar(80), though SQLite does not enforce the width.
		String sqltrends = "CREATE TABLE IF NOT EXISTS " + Table.TABLE_TRENDS 
				+" (" + ID + " integer primary key autoincrement, "
				+ Table.K1 + " varchar(5)," 
				+ Table.L1 + " varchar(5)," 
				+ "type varchar(5)," 
				+ Table.Trends.WID + " varchar(20), " 
				+ Table.Trends.TO + " varchar(20)" + ", " 
				+ Table.Trends.Z + " varchar(20)" + "," 
				+ Table.Trends.EW + " varchar(20)" + "," 
				+ Table.Trends.CTP + " varchar(20)" + "," 
				+ Table.Trends.NS + " varchar(20)" + "," 
				+ Table.Trends.NI + " varchar(20)" + "," 
				+ Table.Trends.PID + " varchar(40)" + ","
				+ Table.Trends.NS1 + " varchar(80)" + ","
				+ Table.Trends.NT + " varchar(20)" + ","
				+ Table.Trends.V1 + " varchar(20)" + ","
				+ Table.Trends.GN + " varchar(20)" + ","
				+ Table.Trends.GW + " varchar(20)" + ","
				+ Table.Trends.GMT + " varchar(20)" + ","
				+ Table.Trends.CUID + " varchar(20)" + ","
				+ Table.Trends.TI+ " varchar(20)" + ","
				+ Table.Trends.BTP + " varchar(20)" + ")";
		db.execSQL(sqltrends);
		// Uses the outer TABLE_PRODUCTSDOWN. Table holds a second constant with the same value,
		// productsdown, so both names reach the same table.
		String sqlProdects = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_PRODUCTSDOWN + " (" + ID
				+ " integer primary key autoincrement, "
				+ Table.ProductsCommend.productsName + " varchar(100),"
				+ Table.ProductsCommend.downspeed + " varchar(200)" + ")";
		db.execSQL(sqlProdects);

		// Keyed on id rather than _id. threadid and downlength are INTEGER, unlike the text
		// columns elsewhere, so numeric comparisons on them need no casts.
		String sqlRecommendDownLoadApp = "CREATE TABLE IF NOT EXISTS  "
				+ Table.TABLE_RMDAPP + "("
				+ "id integer primary key autoincrement, "
				+ Table.RecommendApp.downpath + " varchar(100), "
				+ Table.RecommendApp.threadid + " INTEGER, "
				+ Table.RecommendApp.downlength + " INTEGER)";
		db.execSQL(sqlRecommendDownLoadApp);

		// 创建app活跃度数据库
		String CreateBasicDataStatistics = "CREATE TABLE IF NOT EXISTS  " + Table.TABLE_BASICDATA + "("
				+ "_id integer primary key autoincrement, "
				+ Table.BasicDataStatistics.uid + " varchar(30), "
				+ Table.BasicDataStatistics.network + " varchar(100), "
				+ Table.BasicDataStatistics.operators + " varchar(100), "
				+ Table.BasicDataStatistics.resolution + " varchar(100))";
		db.execSQL(CreateBasicDataStatistics);
		
		// No column has a default, so a freshly inserted row holds NULL in any counter the insert
		// leaves out. Readers must treat NULL as distinct from 0.
		String CreateProductDataStatistics = "CREATE TABLE IF NOT EXISTS  " + Table.TABLE_FUNCTIONDATA + "("
				+ "_id integer primary key autoincrement, "
				+ Table.ProductDataStatistics.uid + " varchar(30), "
				+ Table.ProductDataStatistics.addgroupinfo + " integer, "// 添加群成员
				+ Table.ProductDataStatistics.addgroupmain + " integer, "// 添加群主页
				+ Table.ProductDataStatistics.buildgroup + " integer, "// 创建群
				+ Table.ProductDataStatistics.draw + " integer, "// 画图
				+ Table.ProductDataStatistics.emailinvite + " integer, "// 邮件邀请
				+ Table.ProductDataStatistics.headicon + " integer, "// 选择头像
				+ Table.ProductDataStatistics.hmain_photo + " integer, "// 群主页上传图片
				+ Table.ProductDataStatistics.hmain_start_discuss + " integer, "// 群主页发起讨论
				+ Table.ProductDataStatistics.image + " integer, "// 拍照上传
				+ Table.ProductDataStatistics.lomo + " integer, "// 群主页地图
				+ Table.ProductDataStatistics.message + " integer, "//群聊 发短信
				+ Table.ProductDataStatistics.rmdapp + " integer, "//推荐app
				+ Table.ProductDataStatistics.search + " integer, "//搜索群
				+ Table.ProductDataStatistics.selectedgroup + " integer, "// 选择群
				+ Table.ProductDataStatistics.smsinvite + " integer, "//短信邀请
				+ Table.ProductDataStatistics.startgroup + " integer, "//发起群
				+ Table.ProductDataStatistics.sync + " integer, "//同步好友
				+ Table.ProductDataStatistics.take_photo + " integer, "//摄像
				+ Table.ProductDataStatistics.time + " integer, "//时间戳
				+ Table.ProductDataStatistics.exit + " integer, "// 退出群
				+ Table.ProductDataStatistics.voice + " integer, "// 语音留言
				+ Table.ProductDataStatistics.vote + " integer)"; //投票
		db.execSQL(CreateProductDataStatistics);

		// Seeds the single groupsta row. The table was either just created or just dropped by
		// onUpgrade, so exactly one row exists after each create or upgrade.
		ContentValues values = new ContentValues();
		// Stored as text in column order: _date gets "0.0000000000000", then _exit "1.0", logout
		// "2.0", and so on up to _more "15.0", each one more than the column before.
		values.put(G_S_DATA, "0.0000000000000");
		values.put(G_S_EXIT, "1.0");
		values.put(G_S_LOGOUT, "2.0");
		values.put(G_S_RECOMMEND_GRONAME, "3.0");
		values.put(G_S_SELF_GRONAME, "4.0");
		values.put(G_S_GUIDE_NEWGRO, "5.0");
		values.put(G_S_SELT_NEWGRO, "6.0");
		values.put(G_S_NEW_CONTACT, "7.0");
		values.put(G_S_OTHER, "8.0");
		values.put(G_S_SEND_SMS, "9.0");
		values.put(G_S_CAMERA, "10.0");
		values.put(G_S_SEND_ALLSMS, "11.0");
		values.put(G_S_CALL, "12.0");
		values.put(G_S_INVITE, "13.0");
		values.put(G_S_UPDATA, "14.0");
		values.put(G_S_MORE, "15.0");
		// insert returns the new row id, or -1 on failure instead of throwing; the result is
		// discarded here. On a newly created table the row's _id is 1.
		db.insert(TATLE_NAME, null, values);
	}

	/**
	 * Ignores oldVersion and newVersion: any upgrade, from any older version, drops the same six
	 * tables and rebuilds them through onCreate, discarding their rows. groupmain, groupmember,
	 * trends and productsdown are not dropped. They keep their rows and their existing columns,
	 * because onCreate's IF NOT EXISTS skips them. A column added to their CREATE text therefore
	 * reaches only fresh installs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drops must come before onCreate; otherwise its IF NOT EXISTS statements would skip
		// these tables and leave their old columns in place.
		db.execSQL("DROP TABLE IF EXISTS " + TATLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + Table.TABLE_LOGONINFO);
		db.execSQL("DROP TABLE IF EXISTS " + TATLE_GROUPLIST);
		db.execSQL("DROP TABLE IF EXISTS " + Table.TABLE_RMDAPP);
		db.execSQL("DROP TABLE IF EXISTS " + Table.TABLE_BASICDATA);
		db.execSQL("DROP TABLE IF EXISTS " + Table.TABLE_FUNCTIONDATA);
		onCreate(db);
	}

	/**
	 * Holds table names, ready-made CREATE strings and, in nested classes, the column names for
	 * each table.
	 */
	public static class Table{
		/**
		 * Column names used directly by groupmain and trends. GroupList repeats the same two
		 * values under its own K1 and L1.
		 */
		public static final String K1 = "k1";
		public static final String L1 = "l1";
		public static final String TABLE_LOGONINFO = "logon_info";
		public static final String TABLE_GROUPMAIN = "groupmain";
		public static final String TABLE_GROUPMEMBER = "groupmember";
		public static final String TABLE_TRENDS = "trends";
		/**
		 * Same value as the outer TABLE_PRODUCTSDOWN. Inside Table the bare name resolves to this
		 * constant, as CreateProducts shows.
		 */
		public static final String TABLE_PRODUCTSDOWN = "productsdown";
		/**
		 * Table name for the RecommendApp columns. It is created by onCreate and dropped on every
		 * upgrade.
		 */
		public static final String TABLE_RMDAPP = "filedownlog";
		public static final String TABLE_BASICDATA = "basicdata";
		public static final String TABLE_FUNCTIONDATA = "functiondata";
		/**
		 * onCreate does not execute these CREATE constants; it builds its own copies. A column
		 * change must be made in both places, or tables created through either path will differ.
		 */
		public static final String CreateLoginTable = "CREATE TABLE IF NOT EXISTS " + Table.TABLE_LOGONINFO + " (" 
				+ ID + " integer primary key autoincrement, "
				+ Table.Login.mn + " varchar(10)," 
				+ Table.Login.tel + " varchar(20)," 
				+ Table.Login.hea_gap + " varchar(20)," 
				+ Table.Login.hea_url + " varchar(20)," 
				+ Table.Login.upd_fce + " varchar(20)," 
				+ Table.Login.upd_url + " varchar(20)," 
				+ Table.Login.upd_des + " varchar(20)," 
				+ Table.Login.upd_ver + " varchar(20)," 
				+ Table.Login.sip + " varchar(20)" + "," 
				+ Table.Login.ni + " varchar(20)," 
				+ Table.Login.au + " varchar(20)," 
				+ Table.Login.ns + " varchar(20)," 
				+ Table.Login.us + " varchar(2)," 
				+ Table.Login.fs + " varchar(2)," 
				+ Table.Login.py + " varchar(2)," 
				+ Table.Login.map + " varchar(20)," 
				+ Table.Login.vm + " varchar(20)," 
				+ Table.Login.idn+ " varchar(20),"
				+ Table.Login.sex + " varchar(20)" + "," 
				+ Table.Login.pca + " varchar(20)" + "," 
				+ Table.Login.cdt + " varchar(20)" + "," 
				+ Table.Login.ldt + " varchar(20)" + "," 
				+ Table.Login.uid + " varchar(20)" + ","
				+ Table.Login.lastnum + " varchar(20)" + ")";
		
	    /**
	     * Refers to the outer TATLE_GROUPLIST and ID, because Table declares no group-list name of
	     * its own.
	     */
	    public static final String CreateGroupListTable = "CREATE TABLE IF NOT EXISTS " + TATLE_GROUPLIST 
				+" (" + ID + " integer primary key autoincrement, "
				+ Table.GroupList.K1 + " varchar(5)," 
				+ Table.GroupList.L1 + " varchar(5)," 
				+ Table.GroupList.GROUP_ID + " varchar(20), " 
				+ Table.GroupList.GROUP_ID_ATTR + " varchar(2), " 
				+ Table.GroupList.GROUP_MEM_NUM + " varchar(5)," 
				+ Table.GroupList.GROUP_UN + " varchar(2)" + "," 
				+ Table.GroupList.GROUP_NAME + " varchar(20)" + "," 
				+ Table.GroupList.GROUP_TI + " varchar(20)" + "," 
				+ Table.GroupList.GROUP_CT + " varchar(5)" + "," 
				+ Table.GroupList.GROUP_NS + " varchar(40)" + "," 
				+ Table.GroupList.GROUP_EV + " varchar(80)" + "," 
				+ Table.GroupList.GROUP_AT + " varchar(2)" + "," 
				+ Table.GroupList.GROUP_CM + " varchar(20)" + "," 
				+ Table.GroupList.GROUP_NI + " varchar(20)" + ")";
    
	    /**
	     * Here K1 and L1 are Table's own constants. The other columns are literals that must match
	     * onCreate's groupmain text one for one.
	     */
	    public static final String CreateGroupMainTable = "CREATE TABLE IF NOT EXISTS " + Table.TABLE_GROUPMAIN 
				+" (" + ID + " integer primary key autoincrement, "
				+ "w varchar(20), "
				+ K1 + " varchar(20), " 
				+ L1 + " varchar(20), " 
				+ "groupname varchar(20), " 
				+ "at varchar(20), " 
				+ "zo varchar(20), " 
				+ "rp varchar(20), " 
				+ "sy varchar(20), " 
				+ "gn varchar(20), " 
				+ "did varchar(20), " 
				+ "i varchar(20)," 
				+ "id varchar(20),"
				+ "ni varchar(20),"
				+ "title varchar(40),"
				+ "mo varchar(20),"
				+ "z varchar(40),"
				+ "ti varchar(20),"
				+ "se varchar(20),"
				+ "invite varchar(5),"
				+ "pp varchar(5),"
				+ "actplace varchar(40),"
				+ "ma varchar(10),"
				+ "mi varchar(10),"
				+ "ns varchar(40),"
				+ "rc varchar(5),"
				+ "cd varchar(2),"
				+ "at2 varchar(2),"
				+ "cm varchar(11),"
				+ "ns2 varchar(40),"
				+ "rf varchar(2),"
				+ "fo varchar(2),"
				+ "vl varchar(20),"
				+ "jing varchar(20),"
				+ "wei varchar(20)" + ")";
       
	    /**
	     * Because of IF NOT EXISTS, running this against a database that already has groupmember
	     * does nothing. It never adds columns to an older layout.
	     */
	    public static final String CreateGroupMemberTable = "CREATE TABLE IF NOT EXISTS " + Table.TABLE_GROUPMEMBER+
				" (" + ID + " integer primary key autoincrement, "
				+ Table.GroupMember.GROUPID + " varchar(20)," 
				+ Table.GroupMember.SF + " varchar(2)," 
				+ Table.GroupMember.NI + " varchar(20)," 
				+ Table.GroupMember.MO + " varchar(20)," 
				+ Table.GroupMember.IS + " varchar(2)," 
				+ Table.GroupMember.NS + " varchar(20)" + "," 
				+ Table.GroupMember.SM + " varchar(2)" + "," 
				+ Table.GroupMember.MN + " varchar(20)" + ")";
        
	    /**
	     * Must match onCreate's trends text. The type column is a literal here too, and Trends.BTP
	     * is the last column.
	     */
	    public static final String CreateTrendTable = "CREATE TABLE IF NOT EXISTS " + Table.TABLE_TRENDS 
				+" (" + ID + " integer primary key autoincrement, "
				+ K1 + " varchar(5)," 
				+ L1 + " varchar(5)," 
				+ "type varchar(5)," 
				+ Table.Trends.WID + " varchar(20), " 
				+ Table.Trends.TO + " varchar(20)" + ", " 
				+ Table.Trends.Z + " varchar(20)" + "," 
				+ Table.Trends.EW + " varchar(20)" + "," 
				+ Table.Trends.CTP + " varchar(20)" + "," 
				+ Table.Trends.NS + " varchar(20)" + "," 
				+ Table.Trends.NI + " varchar(20)" + "," 
				+ Table.Trends.PID + " varchar(40)" + ","
				+ Table.Trends.NS1 + " varchar(80)" + ","
				+ Table.Trends.NT + " varchar(20)" + ","
				+ Table.Trends.V1 + " varchar(20)" + ","
				+ Table.Trends.GN + " varchar(20)" + ","
				+ Table.Trends.GW + " varchar(20)" + ","
				+ Table.Trends.GMT + " varchar(20)" + ","
				+ Table.Trends.CUID + " varchar(20)" + ","
				+ Table.Trends.TI+ " varchar(20)" + ","
				+ Table.Trends.BTP + " varchar(20)" + ")";
       public static final String CreateProducts = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_PRODUCTSDOWN + " (" + ID
				+ " integer primary key autoincrement, "
				+ Table.ProductsCommend.productsName + " varchar(100),"
				+ Table.ProductsCommend.downspeed + " varchar(200)" + ")";
       /**
        * Like the onCreate copy, the key is the literal id, not ID, so this table's primary key is
        * id while most other tables use _id.
        */
       public static final String CreateRecommendAppDownLoad = "CREATE TABLE IF NOT EXISTS  "
				+ TABLE_RMDAPP
				+ "("
				+ "id integer primary key autoincrement, "
				+ Table.RecommendApp.downpath + " varchar(100), "
				+ Table.RecommendApp.threadid + " INTEGER, "
				+ Table.RecommendApp.downlength + " INTEGER)";
     public static final String CreateBasicDataStatistics = "CREATE TABLE IF NOT EXISTS  " + TABLE_BASICDATA + "("
				+ "_id integer primary key autoincrement, "
				+ Table.BasicDataStatistics.uid + " varchar(30), "
				+ Table.BasicDataStatistics.network + " varchar(100), "
				+ Table.BasicDataStatistics.operators + " varchar(100), "
				+ Table.BasicDataStatistics.resolution + " varchar(100))";
     /**
      * Same 24 columns as onCreate's functiondata: uid as text and 23 integer counters after it.
      */
     public static final String CreateFunctionStatistics = "CREATE TABLE IF NOT EXISTS  " + Table.TABLE_FUNCTIONDATA + "("
				+ "_id integer primary key autoincrement, "
				+ Table.ProductDataStatistics.uid + " varchar(30), "
				+ Table.ProductDataStatistics.addgroupinfo + " integer, "// 添加群成员
				+ Table.ProductDataStatistics.addgroupmain + " integer, "// 添加群主页
				+ Table.ProductDataStatistics.buildgroup + " integer, "// 创建群
				+ Table.ProductDataStatistics.draw + " integer, "// 画图
				+ Table.ProductDataStatistics.emailinvite + " integer, "// 邮件邀请
				+ Table.ProductDataStatistics.headicon + " integer, "// 选择头像
				+ Table.ProductDataStatistics.hmain_photo + " integer, "// 群主页上传图片
				+ Table.ProductDataStatistics.hmain_start_discuss + " integer, "// 群主页发起讨论
				+ Table.ProductDataStatistics.image + " integer, "// 拍照上传
				+ Table.ProductDataStatistics.lomo + " integer, "// 群主页地图
				+ Table.ProductDataStatistics.message + " integer, "//群聊 发短信
				+ Table.ProductDataStatistics.rmdapp + " integer, "//推荐app
				+ Table.ProductDataStatistics.search + " integer, "//搜索群
				+ Table.ProductDataStatistics.selectedgroup + " integer, "// 选择群
				+ Table.ProductDataStatistics.smsinvite + " integer, "//短信邀请
				+ Table.ProductDataStatistics.startgroup + " integer, "//发起群
				+ Table.ProductDataStatistics.sync + " integer, "//同步好友
				+ Table.ProductDataStatistics.take_photo + " integer, "//摄像
				+ Table.ProductDataStatistics.time + " integer, "//时间戳
				+ Table.ProductDataStatistics.exit + " integer, "// 退出群
				+ Table.ProductDataStatistics.voice + " integer, "// 语音留言
				+ Table.ProductDataStatistics.vote + " integer)"; //投票
       /**
        * Column names for functiondata. Several differ from their field names: startgroup writes
        * new_group, hmain_start_discuss writes start_discuss and image writes _image. Build SQL
        * from the fields, not from names guessed off them.
        */
       public static class ProductDataStatistics {
			public static final String uid = "uid";
			public static final String addgroupinfo = "add_group_info";
			public static final String addgroupmain = "add_group_main";
			public static final String buildgroup = "build_group";
			public static final String draw = "draw";
			public static final String emailinvite = "email_invite";
			public static final String exit = "exit";
			public static final String headicon = "head_icon";
			public static final String hmain_photo = "hmain_photo";
			public static final String hmain_start_discuss = "start_discuss";
			/**
			 * Neither functiondata CREATE statement uses this field; both write _id literally,
			 * which matches this value.
			 */
			public static final String id = "_id";
			public static final String image = "_image";
			public static final String lomo = "lomo";
			public static final String message = "message";
			public static final String rmdapp = "rmd_app";
			public static final String search = "search";
			public static final String selectedgroup = "selected_group";
			public static final String smsinvite = "sms_invite";
			public static final String startgroup = "new_group";
			public static final String sync = "sync";
			public static final String take_photo = "take_photo";
			public static final String time = "time";
			public static final String voice = "voice";
			public static final String vote = "vote";
		}
       /**
        * Columns of basicdata. uid is declared varchar(30) and the other three varchar(100).
        */
       public static class BasicDataStatistics {
			public static final String uid = "uid";
			public static final String network = "network";//网络模式
			public static final String operators = "operators";//运营商
			public static final String resolution = "resolution";//分辨率
			public static final String id = "_id";
		}
       /**
        * Columns of productsdown. Both are text, declared varchar(100) and varchar(200).
        */
       public static class ProductsCommend {
			public static final String productsName = "productsName";
			public static final String downspeed = "downspeed";
		}
	   /**
	    * Columns of filedownlog. id is that table's autoincrement key, and threadid and downlength
	    * are INTEGER.
	    */
	   public static class RecommendApp {
			public static final String id = "id";
			public static final String downpath = "downpath";
			public static final String threadid = "threadid";
			public static final String downlength = "downlength";
		}
	   /**
	    * Columns of trends. WID maps to w and TO to topic, while the type column has no constant
	    * here.
	    */
	   public static class Trends {
			public static final String BTP = "btp";
			public static final String WID = "w";
			public static final String TO = "topic";
			public static final String Z = "z";
			public static final String EW = "ew";
			public static final String CTP = "ctp";
			public static final String NS = "ns";
			public static final String NI = "ni";
			public static final String PID = "pid";
			public static final String NS1 = "ns1";
			public static final String NT = "nt";
			public static final String V1 = "v1";
			public static final String GN = "gn";
			public static final String GW = "gw";
			public static final String GMT = "gmt";
			public static final String CUID = "cuid";
			public static final String TI = "ti";
		}
      /**
       * Columns of logon_info, in the order its CREATE statements list them.
       */
      public static class Login{
    	  public static final String mn = "mn";//手机号
    	  public static final String tel = "tel";
    	  public static final String hea_gap = "hea_gap";
  		  public static final String hea_url = "hea_url";
  		  public static final String upd_fce = "upd_fce";
  		  public static final String upd_url = "upd_url";
  		  public static final String upd_des = "upd_des";
  		  /**
  		   * This field writes the column name upd_var; raw SQL or cursor lookups must use that
  		   * spelling.
  		   */
  		  public static final String upd_ver = "upd_var";
  		  public static final String sip = "sip";
  		  public static final String ni = "ni";
  		  public static final String au = "au";
  		  public static final String ns = "ns";
  		  public static final String us = "us";
  		  public static final String fs = "fs";
  		  public static final String py = "py";
  		  public static final String map = "map";
  		  public static final String vm = "vm";
  		  public static final String idn = "idn";
  		  public static final String sex = "sex";
  		  public static final String pca = "pca";
  		  public static final String cdt = "cdt";
  		  public static final String ldt = "ldt";
  		  public static final String uid = "uid";
  		  public static final String lastnum = "lastnum";
  	  }
      /**
       * Columns of groupmember. IS maps to user_state and GROUPID to gid; SF, IS and SM are
       * two-character columns.
       */
      public static class GroupMember{
    	 public static final String GROUPID = "gid";
    	 public static final String SF = "sf";
    	 public static final String NI = "ni";
    	 public static final String MO = "mo";
    	 public static final String IS = "user_state";
    	 public static final String NS = "ns";
    	 public static final String SM = "sm";
    	 public static final String MN = "mn";
      }
      
      /**
       * Columns of grouplist. Several share names with groupmain (w, zo, groupname, ti, ns, at,
       * cm, ni), but the two tables are separate and only grouplist is dropped on upgrade.
       */
      public static class GroupList{
    	 public static final String K1 = "k1";
    	 public static final String L1 = "l1";
    	 public static final String GROUP_ID = "w";
    	 public static final String GROUP_ID_ATTR = "w_t";
    	 public static final String GROUP_MEM_NUM = "zo"; 
    	 public static final String GROUP_UN = "un";
    	 public static final String GROUP_NAME = "groupname";
         public static final String GROUP_TI = "ti";
         public static final String GROUP_CT = "ct";
         public static final String GROUP_NS = "ns";
         public static final String GROUP_EV = "ev";
         public static final String GROUP_AT = "at";
         public static final String GROUP_CM = "cm";
         public static final String GROUP_NI = "ni";
      }
	}
	
}
