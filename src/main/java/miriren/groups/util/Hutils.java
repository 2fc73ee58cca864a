/*
 * Collects static and instance helpers used across the app: phone-book queries that match numbers
 * and merge them with server friend and member lists, HTTP GET and POST helpers, image, audio and
 * file download and writing, photo capture, decoding, scaling and EXIF rotation, location lookup,
 * and XML cache writers for group data. Every network helper sends requests through a proxy host
 * with an X-Online-Host header when the preferred APN is cmwap and Wi-Fi is off, and connects
 * directly otherwise. Static methods take a Context on each call, while instance methods use the
 * Context given to the constructor. Server data reaches the contact helpers through the
 * application's DataCreator. Shared static state is the logger, the DLG_TIP selector read by
 * getWH, and the location fields, which initLa_Lo must set up before getLatitudeOrLongitude can
 * return a value.
 */
package miriren.groups.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.CardData;
import miriren.groups.parser.CardData2;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.GroupMainData;
import miriren.groups.parser.GroupMemberData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.BasePOJO;
import miriren.groups.po.ContactsPOJO;
import miriren.groups.po.FriendPOJO;
import miriren.groups.po.GroupContactsPOJO;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.po.MemberPOJO;
import miriren.groups.widget.AsyncImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlSerializer;

public class Hutils {
	/**
	 * Shared logger. Each constructor call replaces it with one bound to the new instance, so
	 * static methods log through the most recently built Hutils.
	 */
	private static HLog log= new HLog("Hutils");
	/**
	 * Selects which offset table getWH applies: BUILD_GROUP_TIP (0, the default) or
	 * COMMENT_VOICE_TIP (1). Any other value leaves the dialog's x and y untouched.
	 */
	public static int DLG_TIP = 0;
	public static int BUILD_GROUP_TIP = 0;
	public static int COMMENT_VOICE_TIP = BUILD_GROUP_TIP + 1;
	/**
	 * Used by every instance method for network, file and bitmap work. Static methods ignore it
	 * and take their own Context.
	 */
	private Context context;
	
	public Hutils(Context context) {
		this.context = context;
		log= new HLog(this);
	}
	
	/**
	 * Returns the encoded form of every matching phone-book number, comma-joined. Duplicate
	 * numbers are kept, unlike getContactsTels2.
	 */
	public static String getContactsTels(Context context) {
		// Keeps rows whose last 11 characters of data1 start with one of the listed two-digit
		// prefixes. For example, "+8613812345678" gives "13812345678", whose prefix "13" passes; a
		// 7-digit landline does not.
		String okTelWhere = "substr(substr(data1,-11,11),1,2) in ('13','14','18','15')";
		Cursor c =getCursor(null,okTelWhere,null,context);
		StringBuilder builder = new StringBuilder();
		while (c.moveToNext()) { 
			 // Column 1 is the number, per getCursor's projection. Entries that
			 // MoblieEncode.GetOneMobileString returns as null are dropped rather than written as
			 // empty slots.
			 char[] str = MoblieEncode.GetOneMobileString(c.getString(1));
			if (str != null) {
				builder.append(str);
				builder.append(",");
			} 
		}
		// Strips the trailing comma: "a,b," becomes "a,b". With no match the builder stays empty
		// and "" is returned.
		if (builder.length() > 0)
			builder.replace(builder.length() - 1, builder.length(), "");
		c.close();
		return builder.toString();
	}
	
	/**
	 * Same as getContactsTels, but each distinct raw number is encoded only once. The map is used
	 * purely as a seen-set, so "138..." listed under two contacts yields one entry.
	 */
	public static  String getContactsTels2(Context context) {
		String okTelWhere="substr(substr(data1,-11,11),1,2) in ('13','14','18','15')";
		Cursor c =getCursor(null,okTelWhere,null,context);
		StringBuilder builder = new StringBuilder();
		HashMap<String, String> map=new HashMap<String, String>();
		while (c.moveToNext()) { 
			String tel=c.getString(1);
			// The number is absent (or empty) on its first sighting, so it is recorded and
			// encoded; later rows with the same string are skipped.
			if(Tools.isEmpty(map.get(tel))){
				map.put(tel, tel);
				char[] str = MoblieEncode.GetOneMobileString(tel);
				if (str != null) {
					builder.append(str);
					builder.append(",");
				} 
			}
		}
		if (builder.length() > 0) builder.replace(builder.length() - 1, builder.length(), "");
		c.close();
		return builder.toString();
	}
	
	/**
	 * Maps each matching phone-book number to its display name. When one number appears under
	 * several contacts, the row read last decides the name.
	 */
	public static Map<String,String> getContactsList(Context context) {
	
		String okTelWhere="substr(substr(data1,-11,11),1,2) in ('13','14','18','15')";
		Cursor c =getCursor(null,okTelWhere,null,context);
		Map<String, String> map=new HashMap<String, String>();
		while (c.moveToNext()) { 
			 if(c.getString(1)!=null){
				 log.i("通讯录中号码："+c.getString(1));
				 // Column 1 is the number and column 2 the display name, in the order getCursor
				 // requests them.
				 map.put(c.getString(1), c.getString(2));
			 }
		}
		c.close();
		return map;
	}
	
	/**
	 * Builds one list of the phone-book numbers that are not in the server's friend list, followed
	 * by the whole server list. Server entries whose number is in the phone book take the
	 * contact's name as displayname.
	 */
	public static List<FriendPOJO> combine(Context context) {
		List<FriendPOJO> noContained=new ArrayList<FriendPOJO>();
		
		List<FriendPOJO> list=null;
		try {
			// Any failure reading server data returns an empty list, so callers never see null.
			list = getDataCreator(context).getFindFriendData().list;
		} catch (Exception e) {
			e.printStackTrace();
			return noContained;
		}
		
		
		Map<String, String> map = Hutils.getContactsList(context);
		
		int len = list.size();
		FriendPOJO f;
		
		Set<String> set=map.keySet();
		Iterator<String> iter = set.iterator();
		
		// The outer loop runs over phone-book numbers and the inner loop over server friends. The
		// cost is contacts times friends, and each number stops at its first matching friend.
		while(iter.hasNext()){ //遍历通讯录号码
			String number=iter.next();
			boolean contain=false;
			String contactsName = map.get(number);
			for(int i=0;i<len;i++){
				f=list.get(i);
				 if(number.equals(f.mo)){	 
					 contain=true;
					 // An empty or missing contact name leaves the server's displayname as it was.
					 if(contactsName!=null&&!"".equals(contactsName)){
						 f.displayname=contactsName;
					 }
					 break;
				}
			}
			// Phone-book-only numbers become new entries with st "1" and an empty ns, and both
			// nickname and displayname are set to the contact name.
			if(!contain){
				FriendPOJO frd=new FriendPOJO();
				frd.mo=number;
				frd.ni=contactsName;
				frd.displayname=contactsName;
				frd.st="1";
				frd.ns="";
				noContained.add(frd);
			}
		}
		// Order is fixed: unmatched contacts first, then every server friend in server order.
		noContained.addAll(list);
		return noContained;
	}
	
	public static ArrayList<GroupContactsPOJO> filterSameNumber(Context ctt,ArrayList<GroupContactsPOJO> all){
		all.size();
		ArrayList<GroupContactsPOJO> after=new ArrayList<GroupContactsPOJO>();
		getContactsList(ctt);
		return after;
	}
	
	/**
	 * Returns true only when the install request answers 200. getResponse throws on any other
	 * code, and the IOException is caught here so the result is false.
	 */
	public static boolean sendInstallDataReq(Context context) {
		boolean isSuccess = false;
		String url = getInstallDataUrl(context);
		try {
			if (getResponse(context, url).equals("200")) {
				isSuccess = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	/**
	 * The query string carries the channel from the raw resource, the version, the model with
	 * spaces replaced and the IMSI, which may be "".
	 */
	public static String getInstallDataUrl(Context context) {
		String getInstallDataUrl = "http://uc.service.example/install2.uc?pcode=100007&channel=" + getChannel(context)
				+ "&ver=" + getVersion(context) + "&pf=45&os=android&pb=&pm=" + getMODEL() + "&m=&imsi="
				+ getIMSI(context);
		log.i("getInstallDataUrl=" + getInstallDataUrl);
		return getInstallDataUrl;
	}
	
	/**
	 * Subscriber ID from TelephonyManager, or "" when none is available, so URL building never
	 * inserts "null".
	 */
	public static String getIMSI(Context context) {
		String IMSI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		if (IMSI == null) {
			IMSI = "";
		}
		return IMSI;
	}
	
	/**
	 * Returns the SIM serial number, or "" when it is null.
	 */
	public static String getIMEI(Context context) {
		String IMEI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
		if (IMEI == null) {
			IMEI = "";
		}
		return IMEI;
	}
	
	public static String getChannel(Context mContext) {
		return getQuDao(mContext);
	}
	
	/**
	 * Replaces spaces so the model can go into a URL query unescaped, for example "A B" becomes
	 * "A_B".
	 */
	public static String getMODEL() {
		String logo = Build.MODEL.toString();
		if (logo == null) {
			logo = "";
		} else {
			logo = logo.replace(" ", "_");
		}
		return logo;
	}
	
	/**
	 * Looks at the map's values, not its keys, for the group id stored by SettingHelper.
	 */
	public static boolean isExitgroup(Context context, String groupid) {
		Map<String, String> groupidMap = SettingHelper.get_Exit_group(context);
		return groupidMap.containsValue(groupid);
	}
	
	/**
	 * Performs a GET and returns "200" on success. Any other status raises IOException, so the
	 * return value is never anything else.
	 */
	public static String getResponse(Context context, String url) throws IOException
	{
		HttpURLConnection conn = null;
		// Proxy route is used only when the preferred APN is cmwap and Wi-Fi is not the active
		// network; all other cases connect directly.
		if (isCMWAP(context) && !isWifi(context))
		{
			// cmwap 网络通过代理访问
			String urlt = url;
			String pUrl = "http://" + "10.0.0.172";
			urlt = urlt.replace("http://", "");
			int length = urlt.indexOf("/") == -1 ? urlt.length() : urlt.indexOf("/");
			pUrl += urlt.substring(length);
			urlt = urlt.substring(0, length);

			URL proxyUrl = new URL(pUrl);

			HttpURLConnection connection = (HttpURLConnection) proxyUrl.openConnection();
			conn = (HttpURLConnection) proxyUrl.openConnection();
			// The proxy reads the real target host from this header, because the URL itself now
			// points at the proxy.
			conn.setRequestProperty("X-Online-Host", urlt);
			// The proxy route allows 100 s to connect and 500 s to read; the direct route below
			// uses 30 s for each.
			conn.setConnectTimeout(100000);
			conn.setReadTimeout(500000);
		}
		else
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
		}
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.connect();
		// getResponseCode sends the request and waits for the status line.
		int code = conn.getResponseCode();
		if (code != 200)
		{
			throw new IOException("Get response exception!!!!! code = " + code);
		}
		conn.disconnect();
		return String.valueOf(code);
	}
	
	public static boolean isCMWAP(Context context) {
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"),
				new String[] { "apn" }, null, null, null);
		try {
			// True only for an APN named exactly "cmwap"; no cursor, an empty cursor or an
			// unreadable column yields false.
			cursor.moveToFirst();
			return cursor.getString(0).equals("cmwap");
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns the preferred APN name, or "" when the query yields no cursor or no row.
	 */
	public static String getNetString(Context context) {
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"),
				new String[] { "apn" }, null, null, null);
		if (cursor == null || !cursor.moveToFirst())
			return "";
		return cursor.getString(0);
	}
	
	// 列出目录下的子目录和指定扩展名的文件
	public static List<File> getFileList(String dir, String[] showType) {
		// Lists files whose extension matches one of showType. Matching is case-insensitive and
		// includes the dot, so pass ".jpg" rather than "jpg". A path that is not a directory, or
		// an unreadable one, returns an empty list.
		List<File> list = new ArrayList<File>();
		File f = new File(dir);
		if (f.isDirectory()) {
			File[] fl = f.listFiles();
			if (fl != null) {
				for (int i = 0; i < fl.length; i++) {
					if (!fl[i].isDirectory()) {
						// The extension runs from the last dot, so "a.tar.gz" gives ".gz". A name
						// with no dot gets "", which matches only an empty showType entry.
						int dot = fl[i].getName().lastIndexOf('.');
						String exname = "";
						if (dot >= 0) {
							exname = fl[i].getName().substring(dot);
						}
						for (int j = 0; j < showType.length; j++) {
							if (exname.toLowerCase().equals(showType[j].toLowerCase())) {
								list.add(fl[i]);
								break;
							}
						}
					} else {
						// Subdirectories are always listed and never filtered or descended into.
						list.add(fl[i]);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Reads the raw version resource one byte at a time and returns it trimmed. Any read failure
	 * returns "".
	 */
	public static String getVersion(Context context) {
		InputStream is = context.getResources().openRawResource(R.raw.version);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte b;
			while ((b = (byte) is.read()) != -1) {
				baos.write(b);
			}
			return baos.toString().trim();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Same reading as getVersion, applied to the inner build version resource.
	 */
	public static String getInnerBuildVersion(Context context) {
		InputStream is = context.getResources().openRawResource(R.raw.inner_build_vertion);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte b;
			while ((b = (byte) is.read()) != -1) {
				baos.write(b);
			}
			return baos.toString().trim();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}
	
	/**
	 * True only when an active network exists and is of Wi-Fi type. A missing service or any
	 * exception counts as not Wi-Fi.
	 */
	public static boolean isWifi(Context mContext) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Channel code from a raw resource, trimmed; "" if reading fails. getChannel delegates here.
	 */
	public static String getQuDao(Context mContext) {
		InputStream is = mContext.getResources().openRawResource(R.raw.hll);
		String str = "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte b;
			while ((b = (byte) is.read()) != -1) {
				baos.write(b);
			}
			str = baos.toString().trim();
			is.close();
			baos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Wraps the string's bytes in the platform default charset. Null, empty or whitespace-only
	 * input returns null, not an empty stream.
	 */
	public static InputStream getStringStream(String sInputString) {
		ByteArrayInputStream tInputStringStream = null;
		if (sInputString != null && !sInputString.trim().equals("")) {
			tInputStringStream = new ByteArrayInputStream(sInputString.getBytes());
		}
		return tInputStringStream;
	}
	
	// 是否含有非 ASCII 字符
	public static boolean isZNString(String input) {
		// Any char above 127 counts. For example, "abc" gives false, while any CJK character gives
		// true.
		for (int i = 0; i < input.length(); i++) {
			if (input.charAt(i) > 127) {
				return true;
			}
		}
		return false;
	}
	
	// 短信剩余字数 / 条数
	public static String getCountString(String input) {
		// One SMS holds 160 ASCII characters or 70 when any non-ASCII character is present. The
		// result is "remaining in current page / page count".
		int en = 160;
		int zn = 70;
		int page = 1;
		if (input == null) {
			return en + " / " + page;
		}
		if (isZNString(input)) {
			// For 75 Chinese characters: 70 - 75 % 70 = 65 remaining, and 75 / 70 + 1 = 2 pages,
			// giving "65 / 2".
			return (zn - input.length() % zn) + " / " + (input.length() / zn + 1);
		}
		// For "hello": 160 - 5 = 155, and 5 / 160 + 1 = 1, giving "155 / 1".
		return (en - input.length() % en) + " / " + (input.length() / en + 1);
	}
	
	/**
	 * True only when external storage reports the mounted state.
	 */
	public static boolean TextHaveSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Returns a value in [_s, _e] inclusive. For getRnd(3, 5), nextInt() % 3 lies in -2..2, abs
	 * gives 0..2, and adding 3 gives 3..5.
	 */
	public static int getRnd(int _s, int _e) {
		return Math.abs(new Random().nextInt() % (_e - _s + 1)) + _s;
	}
	
	/**
	 * Accepts, after trimming, only word characters (letters, digits, underscore) and CJK unified
	 * ideographs, at least one of them. Punctuation or inner spaces fail.
	 */
	public static boolean isMatch(String str) {
		String expr = "[\\w\\u4e00-\\u9fa5]+";
		return str.trim().matches(expr);
	}
	
	/**
	 * Prints true, false, false, true, true for the five samples.
	 */
	public static void main(String[] args) {
		System.out.println(isMatch("asdfasdf"));
		System.out.println(isMatch(",asdfasdf"));
		System.out.println(isMatch("(asdfasdf"));
		System.out.println(isMatch("123asdfasdf"));
		System.out.println(isMatch("asdf_asdfasdf"));
	}
	
	/**
	 * Fills display fields on every group member from server data by matching the phone book.
	 * Numbers are matched by suffix with LIKE "%tel", so a stored "+86..." number still matches a
	 * bare 11-digit tel. Members are changed in place and nothing is returned.
	 */
	public static void changeMemberNameNew(Context context) {
		ArrayList<MemberPOJO> list;
		try {
			list = getDataCreator(context).getGroupMemberData().list;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			MemberPOJO pojo = list.get(i);
			builder.append("data1 like ?");
			// Dashes are removed before matching. An empty info becomes "", which makes the
			// pattern "%" and matches every phone-book row.
			String tel = Tools.isEmpty(pojo.info) ? "" : pojo.info.replace("-", "");
			String name = pojo.name;
			Cursor c = getCursor(null, builder.toString(), new String[] { "%" + tel }, context);
			// When member_sm is "0", every field starts as the masked number. Each matching row
			// then replaces the showName with the contact name and exposes the full number in
			// name2.
			if ("0".equals(pojo.member_sm)) {
				pojo.showName = passTel(tel);
				pojo.contactsName = tel;
				pojo.name1 = passTel(tel);
				pojo.name2 = passTel(tel);
				// With several matching rows, the last one read supplies the name.
				while (c.moveToNext()) {
					pojo.showName = c.getString(2);
					pojo.name1 = c.getString(2);
					pojo.name2 = tel;
					pojo.isInContacts = true;
				}
			} else {
				// Otherwise the server name is shown. A phone-book match sets contactsName and
				// name2 to the contact's name and marks the member as in contacts.
				pojo.name1 = name;
				pojo.name2 = passTel(tel);
				pojo.showName = name;
				while (c.moveToNext()) {
					pojo.isInContacts = true;
					pojo.contactsName = c.getString(2);
					pojo.name2 = c.getString(2);
				}
			}
			if (c != null) {
				c.close();
			}
			// Clears the selection so the next member starts with a single "data1 like ?" clause.
			builder.delete(0, builder.length());
		}
	}
	
	/**
	 * Returns the server friends whose number is in the phone book, renamed to the contact name,
	 * ordered by phone-book iteration. Read failure returns an empty list.
	 */
	public static List<FriendPOJO> intersect(Context context) {
		List<FriendPOJO> intersected = new ArrayList<FriendPOJO>();
		
		 
		List<FriendPOJO> list = null;
		try {
			list = getDataCreator(context).getFindFriendData().list;
		} catch (Exception e) {
			e.printStackTrace();
			return intersected;
		}
		
		
		Map<String, String> map = Hutils.getContactsList(context);
		int len = list.size();
		FriendPOJO f;
		
		Set<String> set=map.keySet();
		Iterator<String> iter = set.iterator();
		while(iter.hasNext()){
			String number=iter.next();
			for(int i=0;i<len;i++){
				f=list.get(i);
				if(number.equals(f.mo)){
					f.ni=map.get(number);
					f.displayname = f.ni;
					intersected.add(f);
				}
			}
		} 
		return intersected;
	}
	
	
	/**
	 * Returns every server friend with st "0", followed by the friends with st "1" whose number is
	 * in the phone book. Entries with other st values are dropped. The list keeps server order
	 * within each group.
	 */
	public static ArrayList<FriendPOJO> intersect2(Context context) {
		ArrayList<FriendPOJO> intersected = new ArrayList<FriendPOJO>();
		
		 
		ArrayList<FriendPOJO> list = null;
		try {
			list = getDataCreator(context).getFindFriendData().list;
		} catch (Exception e) {
			e.printStackTrace();
			return intersected;
		}
		
		
		Map<String, String> map = Hutils.getContactsList(context);
		int len = list.size();
		FriendPOJO f;
		
		
		for(int i=0;i<len;i++){
			f = list.get(i);
			// The first pass takes st "0" entries unconditionally, with no phone-book check.
			if ("0".equals(f.st)) {
				intersected.add(f);
			}
		}
		
		for(int i=0;i<len;i++){
			f=list.get(i);
			 // The second pass keeps an st "1" entry only on an exact number match and renames it
			 // to the contact's name.
			 if ("1".equals(f.st)) {
				if (map.containsKey(f.mo)) {
					f.ni = map.get(f.mo);
					f.displayname = f.ni;
					intersected.add(f);
				}
			}
		} 
		return intersected;
	}

	/**
	 * Masks digits 4 to 7: "13812345678" becomes "138****5678". Null or empty gives "". Input
	 * shorter than 7 characters throws inside the try and is returned unchanged.
	 */
	public static String passTel(String tel){
		try{
			if(Tools.isEmpty(tel))tel="";
			else tel = tel.substring(0,3) + "****" + tel.substring(7);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return tel;
	}
	
	
	// 查询通讯录中的电话号码
	public static Cursor getCursor(String key, String selection,
			String[] selectionArgs,Context context) {
		// Queries phone numbers with columns in a fixed order: 0 id, 1 number, 2 display name.
		// Callers index by position, so this order must not change. A null key means no filter.
		if (key == null) {
			key = "";
		}
 
		Uri turi = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// A non-empty key switches to the phone filter URI, which matches by the key, and the
		// selection then narrows the result further.
		if (!key.toString().equals("")) {
			turi = Uri.withAppendedPath(
					ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, key.toString());
		} 
		Cursor c;  
		// SDK 7 and below use the contract constants with localized name ordering. Newer versions
		// use the raw column names and order by sort_key.
		if (android.os.Build.VERSION.SDK_INT <= 7) {
			c = context.getContentResolver().query(turi, new String[] { ContactsContract.CommonDataKinds.Phone._ID,
							ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, selection,
					selectionArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		} else {
			c = context.getContentResolver().query(turi, new String[] {
							"_id", "data1", "display_name" }, selection,
					selectionArgs, " sort_key");
		}
		return c;
	}

	/**
	 * Puts plain text on the clipboard through the text-only ClipboardManager.
	 */
	public static void setText(Context context, String str) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(str);
	}

	/**
	 * Returns the clipboard text, or "" when it holds none.
	 */
	public static String getText(Context context) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.hasText() ? cm.getText().toString() : "";
	}

	/**
	 * The caller owns the returned stream. Closing it also closes the wrapped input.
	 */
	public static InputStream getGZipInputStream(InputStream is) throws IOException
		{
			GZIPInputStream zis = new GZIPInputStream(new BufferedInputStream(is));
			return zis;
		}
		
	/**
	 * Joins all group members' numbers except loginPhone into a recipient string for a group SMS.
	 * Returns "" if member data cannot be read, and null (after a toast) if the joined text is
	 * shorter than 11 characters.
	 */
	public  String telNember(String flag, Context context, String loginPhone)
	{
		log.d("qun fa dun xin jixing = " + flag);
		StringBuilder tel = new StringBuilder();
		ArrayList<MemberPOJO> list;
		try
		{
			list = getDataCreator(context).getGroupMemberData().list; // 群成员
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}

		for (int i = 0; i < list.size(); i++)
		{
			BasePOJO pojo = list.get(i);
			// The login number is skipped with continue, so it adds no separator either.
			if (!pojo.info.equals(loginPhone))
				tel.append(pojo.info);
			else
				continue;
			// The separator depends on flag: "," for "ME811" and ";" for every other value,
			// including "GT-I9100".
			if ("ME811".equals(flag))
			{
				tel.append(",");
			}
			else if ("GT-I9100".equals(flag))
			{
				tel.append(";");
			}
			else
			{
				tel.append(";");
			}
		}
		// Shorter than 11 characters means no full number was collected, for example an empty list
		// or only the user themself.
		if (tel.length() < 11)
		{
			Toast.makeText(context, context.getString(R.string.group_member_size_exception), Toast.LENGTH_SHORT).show();
			return null;
		}
		// Drops the trailing separator: "a;b;" becomes "a;b".
		tel.replace(tel.length() - 1, tel.length(), "");
		return tel.toString();
	}

	/**
	 * Records the statistic, then opens the SMS composer addressed to tel, the string built by
	 * telNember.
	 */
	public void sendAllMessage(String tel)
	{
		Util.updateStatistics(context, "send_all_sms");
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("sms:" + tel));
		context.startActivity(intent);
	}

	/**
	 * Builds an icon download request body from key, w, w1 and h1 and queues a Download of picUrl
	 * into local on the application with the argument 2. It returns immediately, and the download
	 * runs as a queued task.
	 */
	public static void downIcon(String local, HDialog dialog, Activity c, String key, String w, String w1, String h1,Context context,String picUrl)
	{
		XMLRequestBodyers.DownIconXML downXML = new XMLRequestBodyers.DownIconXML(c.getApplication());
		downXML.key = key;
		downXML.w = w;
		downXML.w1 = w1;
		downXML.h1 = h1;
		Download download = new Download(picUrl, local, dialog, downXML.toXml().getBytes(), c);
		((GroupsAppliction) c.getApplication()).addTask(download.asTask(), 2);
	}

	/**
	 * Same queuing as downIcon, with an audio request body built from w and key.
	 */
	public static void downAudio(String local, HDialog dialog, Activity c, String w, String key,Context context,String picUrl)
	{
		XMLRequestBodyers.DownAudioXML downXML = new XMLRequestBodyers.DownAudioXML(c.getApplication(), w, key);
		Download download = new Download(picUrl, local, dialog, downXML.toXml().getBytes(), c);
		((GroupsAppliction) c.getApplication()).addTask(download.asTask(), 2);
	}

	/**
	 * Repositions the dialog window from the screen size through getWH and applies the new
	 * attributes.
	 */
	public void setAttributes(Activity activity, Dialog dlg)
	{
		Window mWindow = dlg.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		getWH(activity, lp);
		dlg.onWindowAttributesChanged(lp);
	}

	/**
	 * Sets lp.x and lp.y from fixed tables keyed on the exact screen width and height, with one
	 * table per DLG_TIP value. Sizes missing from the tables fall back to each branch's first
	 * assignment.
	 */
	private void getWH(Activity activity, WindowManager.LayoutParams lp)
	{
		DisplayMetrics displayMetrics = getMetrics(activity);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;

		// Example for the build-group tip on 480x800: x = 65 and y = -163. A width of 720 keeps
		// the default x of 70.
		if (DLG_TIP == BUILD_GROUP_TIP)
		{
			lp.x = 70;
			if (width == 480)
			{
				lp.x = 65;
			}
			else if (width == 360)
			{
				lp.x = 50;
			}
			else if (width == 320)
			{
				lp.x = 40;
			}
			else if (width == 240)
			{
				lp.x = 38;
			}
			lp.y = -195;
			// Heights strictly between 800 and 900, such as 854, get -190. The exact-height table
			// below then applies only to 800, 640, 480 and 320.
			if (height > 800 && height < 900)
			{
				lp.y = -190;
			}

			if (height == 800)
			{
				lp.y = -163;
			}
			else if (height == 640)
			{
				lp.y = -86;
			}
			else if (height == 480)
			{
				lp.y = -80;
			}
			else if (height == 320)
			{
				lp.y = -40;
			}
		}
		else if (DLG_TIP == COMMENT_VOICE_TIP)
		{
			// The comment-voice tip uses the same width and height keys, with negative x and
			// positive y offsets.
			lp.x = -100;
			if (width == 480)
			{
				lp.x = -95;
			}
			else if (width == 360)
			{
				lp.x = -75;
			}
			else if (width == 320)
			{
				lp.x = -65;
			}
			else if (width == 240)
			{
				lp.x = -45;
			}
			lp.y = 280;
			if (height > 800 && height < 900)
			{
				lp.y = 275;
			}

			if (height == 800)
			{
				lp.y = 250;
			}
			else if (height == 640)
			{
				lp.y = 170;
			}
			else if (height == 480)
			{
				lp.y = 140;
			}
			else if (height == 320)
			{
				lp.y = 86;
			}
		}

	}

	/**
	 * Deletes the file only if it exists with zero length, and returns true in that case.
	 * Non-empty or null files give false.
	 */
	public static boolean deleIcon(File icon)
	{
		if (icon != null && icon.length() == 0)
		{
			icon.delete();
			return true;
		}
		return false;
	}

	/**
	 * Same test as TextHaveSdcard, through Tools.stringEquals.
	 */
	public static boolean isHasMounted()
	{
		return Tools.stringEquals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);// "mounted"
	}
	

	/**
	 * 下载头像
	 * @param type 0:群图像;1:人头像
	 * @return
	 */
	public InputStream downIcon(int type, String identifier, String picUrl){
		// Type 0 asks for a group image by id at 70x70, and type 1 for a user image by number at
		// 100x100. Any other type posts the request with none of these fields set.
		XMLRequestBodyers.DownSmallIconXML xml = new XMLRequestBodyers.DownSmallIconXML(context);
		if(type == 0){
			xml.key = "gro";
			xml.w = identifier;
			xml.w1 = "70";
			xml.h1 = "70";
		}else if(type == 1){
			xml.key = "mys";
			xml.mo = identifier;
			xml.w1 = "100";
			xml.h1 = "100";
		}
		// The caller must close the returned stream. Errors arrive as RuntimeException from post.
		return post(picUrl, xml.toXml());
	}
	
	/**
	 * 下载图片
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public InputStream downIcon(String url) throws Exception{
		// Screen width in pixels, used as the requested width for type 7.
		int s_w = context.getResources().getDisplayMetrics().widthPixels;
		log.d("下载图片：" + url + ", s_w:" + s_w);
		String[] parts = url.split("_");
		InputStream imgFromServer = null;
		// Two or more parts select the server-picture route, and parts[2] is read below. A full
		// http URL, or text with no underscore, is fetched directly instead.
		if(url.indexOf("http://") < 0 && parts != null && parts.length > 1){
			XMLRequestBodyers.DownSmallIconXML xml = new XMLRequestBodyers.DownSmallIconXML(context);
				if(parts[0].equals("0")){
					xml.key = "gro";
					xml.w = parts[1];
					xml.w1 = "70";
					xml.h1 = "70";
				}else if(parts[0].equals("1")){
					xml.key = "mys";
					xml.mo = parts[1];
					xml.w1 = "100";
					xml.h1 = "100";
				}else if(parts[0].equals("2")){
					xml.key = "postimg";
					xml.w = parts[1];
					xml.w1 = "260";
					xml.h1 = "260";
				}else if(parts[0].equals("3")){
					xml.key = "thr";
					xml.w = parts[1];
					int i = (int) (s_w*0.677);
					// Type 3 asks for width and height 0, the same values downBigPic sends for the
					// original size.
					xml.w1 = "0";
					xml.h1 = "0";
				}else if(parts[0].equals("4")){
					xml.key = "thr";
					xml.w = parts[1];
					xml.w1 = "600";
					xml.h1 = "600";
				}else if(parts[0].equals("5")){
					xml.key = "thr";
					xml.w = parts[1];
					xml.w1 = "500";
					xml.h1 = "500";
				}else if(parts[0].equals("6")){
					xml.key = "thr";
					xml.w = parts[1];
					xml.w1 = "400";
					xml.h1 = "400";
				}else if(parts[0].equals("7")){
					//screen width
					xml.key = "thr";
					xml.w = parts[1];
					xml.w1 = String.valueOf(s_w);
					xml.h1 = "240";
				}
				// For "2_123_abc" the request is the picture base URL +
				// "?f=jpg&n=abc&w=260&h=260&p=80". Only the size fields of xml reach the URL.
				StringBuffer uri = new StringBuffer(getDataCreator(context).getLoginDataInstance().getUrl_pic()); 
				uri.append("?f=jpg&n=").append(parts[2]);
				uri.append("&w=").append(xml.w1);
				uri.append("&h=").append(xml.h1);
				uri.append("&p=80");
				imgFromServer = getImgFromServer(new URL(uri.toString()));
		}else{
			// Direct URLs containing the keyword checked here go to the plain connection below.
			// All others use the proxy-aware getImgFromServer.
			if( url.contains("sina")){
				imgFromServer = downloadFromSina(url);
			}else{
				imgFromServer = getImgFromServer(new URL(url));
			}
			
		}
		return imgFromServer;
	}
	
	/**
	 * 下载原始尺寸图片
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public HttpURLConnection downBigPic(String url) throws MalformedURLException, Exception{
		// Needs at least three "_" parts, since parts[2] names the file. It requests size 0x0 and
		// returns the open connection, which the caller must read and disconnect.
		String[] parts = url.split("_");
		StringBuffer uri = new StringBuffer(getDataCreator(context).getLoginDataInstance().getUrl_pic()); 
		uri.append("?f=jpg&n=").append(parts[2]);
		uri.append("&w=").append(0);
		uri.append("&h=").append(0);  
		uri.append("&p=80");
		
		return this.getHttpUrlConnectionFromServer(new URL(uri.toString()));
	}
	
	/**
	 * POSTs xml as UTF-8 and returns the response stream for the caller to read and close. Every
	 * failure, including a non-200 status, is thrown as RuntimeException, so the declared return
	 * is never null.
	 */
	public InputStream post(String actionUrl, String xml)
	{
		log.d("post actionUrl:" + actionUrl + ", xml:" + xml);
		try
		{
			URL url = new URL(actionUrl);
			HttpURLConnection conn = null;
			// The proxy rewrite here is the same one getResponse uses. On this route only a
			// connect timeout is set.
			if (isCMWAP(context) && !isWifi(context))
			{
				// cmwap 网络通过代理访问
				String urlt = url.toString();
				String pUrl = "http://" + "10.0.0.172";
				urlt = urlt.replace("http://", "");
				int length = urlt.indexOf("/") == -1 ? urlt.length() : urlt.indexOf("/");
				pUrl += urlt.substring(length);
				urlt = urlt.substring(0, length);

				url = new URL(pUrl);

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("X-Online-Host", urlt);
				conn.setConnectTimeout(100000);
			}
			else
			{
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
			}
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "application/octet-stream;charset=UTF-8");
			// The length is counted in UTF-8 bytes, not chars, so Chinese text is sized correctly.
			conn.setRequestProperty("Content-Length", String.valueOf(xml.getBytes("UTF-8").length));

			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(xml.getBytes("UTF-8"));
			outStream.flush();
			// getResponseCode finishes the request after the body has been flushed.
			if (conn.getResponseCode() != 200)
			{
				throw new RuntimeException("url Error!");
			}
			InputStream is = conn.getInputStream();
			return is;
		}
		catch (Exception e)
		{
			// Checked exceptions are wrapped, so callers need not declare IOException but must
			// expect RuntimeException.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 下载声音文件
	 */
	public InputStream downVoice(Context context, String voiceName)
			throws MalformedURLException, Exception {
		// Builds the voice URL from the login data's voice base, with the aac format, the name,
		// p=5 and the app version, then fetches it like an image.
		StringBuffer uri = new StringBuffer(getDataCreator(context)
				.getLoginDataInstance().getUrl_vio());
		uri.append("?f=aac&n=").append(voiceName);
		uri.append("&p=").append(5);
		uri.append("&v=").append(getVersion(context));
		InputStream is = getImgFromServer(new URL(uri.toString()));

		return is;

	}
	
	/**
	 * 下载图片
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public InputStream getImgFromServer(URL url) throws Exception {
		// Returns the body stream of a successful GET. The caller closes it. Errors propagate from
		// getHttpUrlConnectionFromServer.
		log.d("getImgFromServer url:" + url.toString());
		HttpURLConnection conn = getHttpUrlConnectionFromServer(url);
		return conn.getInputStream();
	}
	
	/**
	 * Opens a GET through the cmwap proxy or directly, and returns the connection only after it
	 * answers 200. Otherwise it throws RuntimeException.
	 */
	public HttpURLConnection getHttpUrlConnectionFromServer(URL url) throws Exception {
		
		HttpURLConnection conn = null;
		if (isCMWAP(context) && !isWifi(context))
		{
			// cmwap 网络通过代理访问
			String urlt = url.toString();
			String pUrl = "http://" + "10.0.0.172";
			urlt = urlt.replace("http://", "");
			int length = urlt.indexOf("/") == -1 ? urlt.length() : urlt
					.indexOf("/");
			pUrl += urlt.substring(length);
			urlt = urlt.substring(0, length);

			url = new URL(pUrl);

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("X-Online-Host", urlt);
			conn.setConnectTimeout(100000);
			conn.setReadTimeout(500000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
		} else {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(40000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
		}
		// getResponseCode already performs the request, so the later connect() and second check
		// repeat the same result.
		if (conn.getResponseCode() != 200)
		{
			throw new RuntimeException("URL response code != 200");
		}
		conn.connect();
		int cah = conn.getResponseCode();
		if (cah != 200)
			throw new RuntimeException("url Error!");
		return conn;
	}
	
	/**
	 * Returns null for a null or empty URL, and null on any failure. It uses default connection
	 * settings with no proxy rewrite or timeouts.
	 */
	public InputStream downloadFromSina(String url) {
		InputStream is = null;
		log.d(url);
		if (url == null || "".equals(url)) {
			return is;
		}
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;

	}
	
	
	/**
	 * 写声音文件
	 * 
	 * @param is
	 * @param fname
	 * @return
	 * @throws IOException
	 */
	public int writeFile(InputStream is, String fname) throws IOException {
		// Writes the stream to the hidden audio folder as fname + ".amr", returning the bytes
		// written. childFile rejects names that escape that folder.
		File file = childFile("/sdcard/DCIM/Camera/.audio", fname + ".amr");
		return writeFileFromStream(is, file);
	}
	
	
	/**
	 * Writes under the ".big" folder with fname used as given, extension included.
	 */
	public int writeMapsFile(InputStream is, String fname) throws IOException {
		File file = childFile("/sdcard/DCIM/Camera/.big", fname);
		return writeFileFromStream(is, file);
	}

	/**
	 * Writes under the hidden ".Camera" folder with fname used as given.
	 */
	public int writeMapsIconFile(InputStream is, String fname) throws IOException {
		File file = childFile("/sdcard/DCIM/.Camera", fname);
		return writeFileFromStream(is, file);
	}

	/**
	 * Joins name onto dir and rejects any result whose canonical path is not strictly inside dir.
	 */
	private static File childFile(String dir, String name) throws IOException {
		File base = new File(dir);
		File file = new File(base, name);
		// "../x" or "/etc/x" resolve outside the base and throw IOException. An empty name
		// resolves to the base itself and also throws, because the base path has no trailing
		// separator.
		if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}
	
	/**
	 *  以文件流的方式写文件，返回写入的字节数
	 *  
	 * @param is
	 * @param file
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */ 
	private int writeFileFromStream(InputStream is, File file)
			throws FileNotFoundException, IOException {
		// Creates the parent directories, copies the stream in 1 KB chunks and returns the byte
		// count. Both streams are closed whatever the outcome.
		int total = 0;
		File pFile = new File(file.getParent());
		if (!pFile.exists())
			pFile.mkdirs();

		OutputStream os = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len = 0;
		try { 
			while (true) {
				len = is.read(buffer); 
				if (len == -1)
					break;
				total += len;
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// A copy that wrote nothing leaves no empty file behind. This holds also when the
			// first read throws.
			if (total == 0 && file.exists())
				file.delete();
			os.flush();
			os.close();
			is.close();
		}
		return total;
	}

	/**
	 * Real screen size for the activity's default display, in pixels.
	 */
	private DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		return displayMetrics;
	}

	// 缩放图片
	@SuppressWarnings("deprecation")
	public Bitmap resizeImage(final Bitmap bitmap, final int w, final int h) {
		// Scales to exactly w x h without keeping the aspect ratio. Null input returns null.
		if (bitmap == null) {
			return null;
		}
		Bitmap bt = null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// For 200x100 scaled to 100x100, the factors are 0.5 and 1.0, so the width halves and the
		// height stays.
		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		bt = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return bt;
	}

	// 缩放图片
	public Bitmap scaleBitmap(Activity activity, final Bitmap bitmap) {
		// Scales to a square of the screen width, for example 480x480 on a 480-wide screen. Null
		// input gives null.
		Bitmap bt = null;
		if (bitmap != null) {
			DisplayMetrics displayMetrics = getMetrics(activity);
			int width = displayMetrics.widthPixels;
			bt = resizeImage(bitmap, width, width);
		}
		return bt;
	}

	/**
	 * Builds a card request for loginPhoneNum and runs it through ReadySkip.getCard(false),
	 * returning its result.
	 */
	public static XmlProtocol getCard(Activity a, String mo, XmlProtocol cardcol, HDialog d,Context context,String  loginPhoneNum) {
		GroupsAppliction appliction = (GroupsAppliction) a.getApplication();
		XMLRequestBodyers.CardXml xml = new XMLRequestBodyers.CardXml(a.getApplication());
		xml.tel = loginPhoneNum;
		ReadySkip skip = new ReadySkip(d, xml , cardcol , appliction);
		
		XmlProtocol card = skip.getCard(false);
	
		return card;
	}
	
	public static String getShowName(Context context, String tel, CardData cd)
	{

		// Finds tel in the phone book by suffix and returns the text to show. It may also set
		// cd.ni and cd.ot.
		StringBuilder builder = new StringBuilder();
		builder.append("data1 like ?");

		String _tel = tel.replace("-", "");
		Cursor c = Hutils.getCursor(null, builder.toString(), new String[] { "%" + _tel }, context);
		boolean has = false;

		String showTel = Hutils.passTel(_tel);

		// When cd.sm is "1", a match copies the contact name into cd.ni and shows the full number.
		// No match leaves the number masked and sets cd.ot to the not-registered string.
		if (Tools.stringEquals(cd.sm, "1"))
		{
			while (c.moveToNext())
			{
				cd.ni = c.getString(2);
				showTel = _tel;
				has = true;
			}
			if (!has)
				cd.ot = context.getString(R.string.noregist);
		}
		else
		{
			// Otherwise the contact name replaces the masked number when found. With several
			// matches, the last row wins.
			while (c.moveToNext())
			{
				showTel = c.getString(2);
			}
		}
		if (c != null)
			c.close();
		builder.delete(0, builder.length());
		return showTel;
	}
	
	public static String getShowName2(Context context, String tel, CardData2 cd)
	{

		// Same rules as getShowName, applied to CardData2, and it also logs cd.sm.
		StringBuilder builder = new StringBuilder();
		builder.append("data1 like ?");

		String _tel = tel.replace("-", "");
		Cursor c = Hutils.getCursor(null, builder.toString(), new String[] { "%" + _tel }, context);
		boolean has = false;

		String showTel = Hutils.passTel(_tel);

		log.d("" + cd.sm);
		if (Tools.stringEquals(cd.sm, "1"))
		{
			while (c.moveToNext())
			{
				cd.ni = c.getString(2);
				showTel = _tel;
				has = true;
			}
			if (!has)
				cd.ot = context.getString(R.string.noregist);
		}
		else
		{
			while (c.moveToNext())
			{
				showTel = c.getString(2);
			}
		}
		if (c != null)
			c.close();
		builder.delete(0, builder.length());
		return showTel;
	}

	// 创建新的
	public static void createNewGroupMainCache(String absFileName, Context context)
	{
		// Rewrites the group-main cache XML from the current DataCreator data. Nothing happens if
		// the data cannot be read or the file does not already exist, so this method refreshes a
		// cache but never creates one.
		GroupMainData data = null;
		try
		{
			data = getDataCreator(context).getGroupMainData();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (data == null)
			return;

		File f = new File(absFileName);
		// The existing file is deleted first, so a write that fails part-way leaves a partial or
		// missing cache.
		if (f.exists())
		{
			f.delete();
		}
		else
		{
			return;
		}

		try
		{
			FileOutputStream fos = new FileOutputStream(absFileName);
			// The layout is <c> with a <srsh> header, group-level fields, then one <v> per item.
			// Tag names must match what the cache reader expects.
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fos, "utf-8");
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "c");
			{
				serializer.startTag(null, "srsh");
				{
					serializer.startTag(null, "r3");
					serializer.text(data.srsh_r3);
					serializer.endTag(null, "r3");

					serializer.startTag(null, "s3");
					serializer.text(data.srsh_s3);
					serializer.endTag(null, "s3");

					serializer.startTag(null, "s4");
					serializer.text(data.srsh_s4);
					serializer.endTag(null, "s4");
				}
				serializer.endTag(null, "srsh");

				serializer.startTag(null, "k1");
				serializer.text(data.group_k1);
				serializer.endTag(null, "k1");

				serializer.startTag(null, "l1");
				serializer.text(data.group_l1);
				serializer.endTag(null, "l1");

				serializer.startTag(null, "w");
				serializer.text(data.group_id);
				serializer.endTag(null, "w");// id

				serializer.startTag(null, "to");
				// Free-text fields such as names, info, place and sponsor are Base64-encoded so
				// arbitrary characters survive. Ids, numbers and times are written raw.
				serializer.text(Base64Coder.encodeString(data.group_name));
				serializer.endTag(null, "to");// name

				serializer.startTag(null, "at");
				serializer.text(data.group_at);
				serializer.endTag(null, "at");

				serializer.startTag(null, "zo");
				serializer.text(data.group_zo);
				serializer.endTag(null, "zo");

				serializer.startTag(null, "rp");
				serializer.text(data.group_rp);
				serializer.endTag(null, "rp");

				List<GroupMainPOJO> items = data.groups_list;
				int len = items.size();
				for (int i = 0; i < len; i++)
				{
					GroupMainPOJO item = items.get(i);
					serializer.startTag(null, "v");
					{
						serializer.startTag(null, "w");
						serializer.text(item.w);
						serializer.endTag(null, "w");

						serializer.startTag(null, "i");
						serializer.text(String.valueOf(item.i));
						serializer.endTag(null, "i");

						// Item type i picks the extra fields: 0 info text, 1 time, invites, count
						// and place, 2 end time, count and vote bounds, 3 image name if set, 4 vl.
						// Other types add nothing here.
						switch (item.i)
						{
						case 0:
							serializer.startTag(null, "z");
							serializer.text(Base64Coder.encodeString(item.group_info));
							serializer.endTag(null, "z");
							break;
						case 1:
						{
							serializer.startTag(null, "se");
							serializer.text(item.time);
							serializer.endTag(null, "se");

							serializer.startTag(null, "in");
							serializer.text(item.invite_num);
							serializer.endTag(null, "in");

							serializer.startTag(null, "pp");
							serializer.text(item.num);
							serializer.endTag(null, "pp");

							serializer.startTag(null, "as");
							serializer.text(Base64Coder.encodeString(item.activity_place));
							serializer.endTag(null, "as");
						}
							break;
						case 2:
						{
							serializer.startTag(null, "se");
							serializer.text(item.overTime);
							serializer.endTag(null, "se");

							serializer.startTag(null, "pp");
							serializer.text(item.num);
							serializer.endTag(null, "pp");

							serializer.startTag(null, "ma");
							serializer.text(item.vote_max);
							serializer.endTag(null, "ma");

							serializer.startTag(null, "mi");
							serializer.text(item.vote_min);
							serializer.endTag(null, "mi");
						}
							break;
						case 3:
							if (item.img != null)
							{
								serializer.startTag(null, "ns");
								serializer.text(item.img);
								serializer.endTag(null, "ns");
							}
							break;
						case 4:
							serializer.startTag(null, "vl");
							serializer.text(item.vl);
							serializer.endTag(null, "vl");
							break;
						}
						// id, sponsor and comment count are written for every type except 0.
						if(item.i != 0){
							serializer.startTag(null, "id");
							serializer.text(item.id);
							serializer.endTag(null, "id");

							serializer.startTag(null, "ni");
							serializer.text(Base64Coder.encodeString(item.sponsor));
							serializer.endTag(null, "ni");

							serializer.startTag(null, "rc");
							serializer.text(item.comment_num);
							serializer.endTag(null, "rc");
						}

						serializer.startTag(null, "mo");
						serializer.text(item.mo);
						serializer.endTag(null, "mo");

						serializer.startTag(null, "to");
						serializer.text(Base64Coder.encodeString(item.name));
						serializer.endTag(null, "to");

						serializer.startTag(null, "ti");
						serializer.text(item.time);
						serializer.endTag(null, "ti");

						serializer.startTag(null, "cd");
						serializer.text(item.cd);
						serializer.endTag(null, "cd");

						serializer.startTag(null, "at");
						serializer.text(item.local);
						serializer.endTag(null, "at");

						serializer.startTag(null, "cm");
						serializer.text(item.tel);
						serializer.endTag(null, "cm");

						// A null ns is replaced with "" on the item itself as well as in the file.
						if (item.ns == null)
							item.ns = "";
						serializer.startTag(null, "ns2");
						serializer.text(item.ns);
						serializer.endTag(null, "ns2");

						serializer.startTag(null, "rf");
						serializer.text(item.rf);
						serializer.endTag(null, "rf");

						serializer.startTag(null, "fo");
						serializer.text(item.fo);
						serializer.endTag(null, "fo");
					}
					serializer.endTag(null, "v");
				}
			}
			serializer.endTag(null, "c");
			serializer.endDocument();
			fos.flush();
			fos.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Opens a map app on a "geo:lat,lon?q=address" URI. Returns false if launching throws, for
	 * example when no app handles geo URIs or la_lo has fewer than two entries.
	 */
	public static boolean startMapACT(Activity activity, double[] la_lo, String address)
	{
		boolean isSuccess = true;
		try
		{
			String url = "geo:" + la_lo[0] + "," + la_lo[1] + "?q=" + address;
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(it);
		}
		catch (Exception e)
		{
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Same as the double[] version, with the coordinates taken as strings and the URI logged.
	 */
	public static boolean startMapACT(Activity activity, String[] la_lo, String address)
	{
		boolean isSuccess = true;
		try
		{
			String url = "geo:" + la_lo[0] + "," + la_lo[1] + "?q=" + address;
			Uri uri = Uri.parse(url);
			log.d("----------------> uri:" + uri.toString());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(it);
		}
		catch (Exception e)
		{
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 获取通过经纬度发起地图请求
	 * 
	 * @return String
	 */
	public static String getSelfLocationMap(Context context, String size, double[] la_lo)
	{
		// The map size defaults to "400x400", and the fixed zoom is 18. la_lo must hold latitude
		// at 0 and longitude at 1.
		if (size == null)
		{
			size = "400x400";
		}
		int zoom = 18;
		String url = "http://maps.google.com/maps/api/staticmap?center=" + la_lo[0] + "," + la_lo[1] + "&format=png&language=zh_cn"
				+ "&zoom=" + zoom + "&size=" + size + "&markers=color:blue|" + la_lo[0] + "," + la_lo[1] + "&markers=color:blue&sensor=true";
		return url;
	}

	/**
	 * Set only by initLa_Lo. Until then getLatitudeOrLongitude fails and returns null.
	 */
	private static LocationManager locationManager;

	/**
	 * The last fix known to this class. It is filled from last-known providers or from the
	 * listener.
	 */
	private static Location currentLocation;

	/**
	 * A single array is returned to every caller and overwritten in place, so a held reference
	 * sees later updates. Index 0 is latitude and 1 is longitude, despite the inline comment.
	 */
	private static double[] lat_lon = new double[2]; // 经度和纬度

	/**
	 * Never assigned in the code shown, so getLocation builds a default Criteria.
	 */
	private Criteria locationCriteria = null;

	/**
	 * Returns the shared [lat, lon] array, falling back to the last known GPS fix and then to the
	 * network fix. Returns null if initLa_Lo has not run or no fix exists, since the
	 * NullPointerException is caught.
	 */
	public static double[] getLatitudeOrLongitude(Context context)
	{
		try
		{
			if (currentLocation == null)
			{
				currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (currentLocation == null)
					currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			lat_lon[0] = currentLocation.getLatitude();
			lat_lon[1] = currentLocation.getLongitude();

			return lat_lon;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Registers for network-provider updates with no minimum time or distance. It must run on a
	 * thread with a Looper, and before getLatitudeOrLongitude.
	 */
	public static void initLa_Lo(Context context)
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, new LocationListener()
		{

			@Override
			public void onLocationChanged(Location location)
			{
				log.d("Got New Location of provider:" + location.getProvider());
				// Only a fix after an earlier one copies coordinates into lat_lon. The first fix
				// just sets currentLocation, and getLatitudeOrLongitude copies it later.
				if (currentLocation != null)
				{
					log.d("It's a better location");
								
					currentLocation = location;

					lat_lon[0] = currentLocation.getLatitude();
					lat_lon[1] = currentLocation.getLongitude();
					log.d("lat_lon = " + lat_lon[0] + " " + lat_lon[1]);
				}
				else
				{
					log.d("It's first location");
					currentLocation = location;
				}

				// Because only the network provider is registered, the first fix removes the
				// listener, so updates stop after a single callback.
				if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider()))
				{
					// 网络定位成功后关闭
					locationManager.removeUpdates(this);
				}
			}

			@Override
			public void onProviderDisabled(String provider)
			{
			}

			@Override
			public void onProviderEnabled(String provider)
			{
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}
		});
	}

	/**
	 * 创建新的
	 * 
	 * @param absFileName
	 *            String
	 */
	public static void createNewGroupMemberCache(String absFileName, Context context)
	{
		// Rewrites the member cache XML the same way createNewGroupMainCache does. It does nothing
		// unless member data is readable and the file already exists.
		log.d("createNewGroupMemberCache 方法执行 ：absFileName = " + absFileName);
		GroupMemberData data = null;
		try
		{
			data = getDataCreator(context).getGroupMemberData();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (data == null)
			return;

		File f = new File(absFileName);
		if (f.exists())
		{
			f.delete();
		}
		else
		{
			return;
		}

		try
		{
			FileOutputStream fos = new FileOutputStream(absFileName);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fos, "utf-8");
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "c");
			{
				serializer.startTag(null, "srsh");
				{
					serializer.startTag(null, "r3");
					serializer.text(data.srsh_r3);
					serializer.endTag(null, "r3");

					serializer.startTag(null, "s3");
					serializer.text(data.srsh_s3);
					serializer.endTag(null, "s3");

					serializer.startTag(null, "s4");
					serializer.text(data.srsh_s4);
					serializer.endTag(null, "s4");
				}
				serializer.endTag(null, "srsh");

				serializer.startTag(null, "sf");
				serializer.text(data.sf);
				serializer.endTag(null, "sf");

				// Each <v> holds the Base64 name, the number, state, icon and sm flag, matching
				// the MemberPOJO fields.
				ArrayList<MemberPOJO> items = data.list;
				int len = items.size();
				for (int i = 0; i < len; i++)
				{
					MemberPOJO item = items.get(i);
					serializer.startTag(null, "v");
					{
						serializer.startTag(null, "ni");
						serializer.text(Base64Coder.encodeString(item.name));
						serializer.endTag(null, "ni");

						serializer.startTag(null, "mo");
						serializer.text(item.info);
						serializer.endTag(null, "mo");

						serializer.startTag(null, "is");
						serializer.text(item.member_state);
						serializer.endTag(null, "is");

						serializer.startTag(null, "ns");
						serializer.text(item.icon);
						serializer.endTag(null, "ns");

						serializer.startTag(null, "sm");
						serializer.text(item.member_sm);
						serializer.endTag(null, "sm");
					}
					serializer.endTag(null, "v");
				}
			}

			serializer.endTag(null, "c");
			serializer.endDocument();
			fos.flush();
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * The application context must be GroupsAppliction, or the cast throws ClassCastException.
	 */
	public static DataCreator getDataCreator(Context context)
	{
		GroupsAppliction app = ((GroupsAppliction) context.getApplicationContext());
		return app.getDataCreator();
	}
	
	/**
	 * Current local time as month-day and 24-hour time, without year.
	 */
	public static String getTime()
	{
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
		return df.format(new Date());
	}

	public static String getErrorTip(String errorCode)
	{
		return null;
	}
	
	

	/**
	 * 从服务器获取文件并写入本地
	 * 
	 * @param url
	 *            URL
	 * @return 写入的长度，与服务器返回长度不一致时为 -1
	 * @throws Exception 
	 */
	public int getImgFromServer(URL url,Context context,String fPath,String xml) throws Exception{
		// Downloads url to the file at fPath and returns the bytes written, or -1 when that
		// differs from the server's Content-Length. Connection setup matches
		// getHttpUrlConnectionFromServer.
		HttpURLConnection conn = null;
		if (isCMWAP(context) && !isWifi(context))
		{
			// cmwap 网络通过代理访问
			String urlt = url.toString();
			String pUrl = "http://" + "10.0.0.172";
			urlt = urlt.replace("http://", "");
			int length = urlt.indexOf("/") == -1 ? urlt.length() : urlt
					.indexOf("/");
			pUrl += urlt.substring(length);
			urlt = urlt.substring(0, length);

			url = new URL(pUrl);

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("X-Online-Host", urlt);
			conn.setConnectTimeout(100000);
			conn.setReadTimeout(500000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
		} else {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(40000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
		}
		if (conn.getResponseCode() != 200)
		{
			throw new RuntimeException("URL response code != 200");
		}
		conn.connect();
		
		// getContentLength is -1 when the header is absent, so a download without it always
		// reports -1 unless nothing was written.
		int resultLen = conn.getContentLength();
		int flen = -1;
		try {
			flen = writeFile2(conn.getInputStream(),fPath);
		 
		} catch (Exception e) {
			throw e;
		} finally {
			conn.disconnect();
		}
		// For example, a 5000-byte header with 5000 bytes written returns 5000. A stream cut at
		// 3000 returns -1, but the partial file stays.
		if(resultLen != flen) flen = -1;
		return flen;
	}
	
	/**
	 * Thin wrapper that gives outside callers access to the private copy helper with a File
	 * target.
	 */
	public int writeFile2(InputStream is, File file) throws IOException {
		return writeFileFromStream(is, file);
	}
	
	/**
	 * Uses fname as a full path, with no folder check, unlike writeFile and the other fixed-folder
	 * writers.
	 */
	public int writeFile2(InputStream is, String fname) throws IOException {
		File file = new File(fname);
		return writeFileFromStream(is, file);
	}
	
	/** 检测SDCard是否存在 ,true：表示存在，false：表示不存在*/
	public boolean isHasSDCard(Context context)
	{
		// Besides returning false, a missing card shows a long toast, so calling this has a
		// visible effect.
		boolean flag = true;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			flag = false;
			Toast.makeText(context, R.string.sdcard_exception, Toast.LENGTH_LONG).show();
		}
		return flag;
	}  
	
	/**
	 * 从照相机获取照片
	 * @param activity
	 * @param requestCode
	 */
	public  void startImageCapture(Activity activity, int requestCode){
			// Camera output goes to a fixed temp file. deletePhotoFile and getFileImage (with
			// tempName "photo_temp") read the same path, so all three must agree on it.
			File mCurrentPhotoFile = new File("/sdcard/DCIM/Camera/.lianluo", "photo_temp.jpg");
			File parentFile = new File(mCurrentPhotoFile.getParent());
			if(!parentFile.exists()){
				parentFile.mkdirs();
			} 
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
			// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning
			// a thumbnail.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());   
			activity.startActivityForResult(intent, requestCode);   
	}
	
	/**
	 * 删除图片暂时缓存文件 
	 */
	public void deletePhotoFile(){
		// Removes the temp file written by startImageCapture, if it is present.
		File mCurrentPhotoFile = new File("/sdcard/DCIM/Camera/.lianluo", "photo_temp.jpg");
		if(mCurrentPhotoFile.exists()){
			mCurrentPhotoFile.delete();
		}
	}

	/**
	 * 从相册获取照片
	 * @return
	 */
	public Intent openFileImageGridACT(){
		// Picker intent for any openable image. The caller starts it and handles the result.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT)
	       .setType("image/*")
	       .addCategory(Intent.CATEGORY_OPENABLE);
		return i;
	}
	
	/**
	 * 获取得到的照片 所有方式获取得到的照片都适用
	 * @param context
	 * @return
	 */
	public Bitmap getFileImage(Context context, String tempName) {
		// Decodes tempName + ".jpg" from the capture folder at 1/4 width and height (1/16 of the
		// pixels). It returns null if both attempts fail.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 4;
			String picName = "/sdcard/DCIM/Camera/.lianluo" + File.separator + tempName + ".jpg";
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			bitmap = BitmapFactory.decodeFile(picName,opts);
			// If direct decoding fails, the bytes are read and decoded again with the same
			// options.
			if(bitmap == null){
				byte[] bimgs = getBytesFromPic(context, picName);
				bitmap = getPicFromBytes(bimgs, opts); // 将图片的字节流数据加工成位图
			}
			
		} catch (Exception e) {
			e.printStackTrace(); 
			
		}
		return bitmap;
	}
	
	/**
	 * 从uri中获得字节流数据 
	 * 
	 * @param context
	 *            渲染上下文
	 * @param urifile
	 *            文件路径
	 * @return byte[]
	 * @throws IOException
	 */
	public byte[] getBytesFromPic(Context context, String urifile)
			throws IOException {
		// Media-store URIs are first resolved to a file path through getPath. Any other string is
		// read as a path.
		byte[] bimgs = null;
		String path =null;
		if(urifile.contains("content://media/external")){
			path=getPath(context,Uri.parse(urifile));
		}else{path=urifile;}
		bimgs = readFile(path);
		return bimgs;
	}

	/**
	 * 根据URI查询文件路径
	 * 
	 * @param context
	 *            渲染上下文
	 * @param originalUri
	 *            文件URI
	 * @return String
	 */
	public String getPath(Context context, Uri originalUri) {
		String capturePath = "";
		Uri uri = originalUri;

		Cursor c = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			// The cursor is queried through the ContentResolver and closed below. A null cursor,
			// a missing row or any failure leaves "" as the result.
			c = context.getContentResolver().query(uri, proj, null, null, null);
			if (c == null) {
				return capturePath;
			}
			int nameIndex = c
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			c.moveToFirst();
			capturePath = c.getString(nameIndex);
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return capturePath;
	}
	
	/**
	 * 将图片的字节流数据加工成位图
	 * 
	 * @param bimgs
	 *            字节流数据
	 * @return Bitmap
	 */
	public Bitmap getPicFromBytes(byte[] bimgs, BitmapFactory.Options opts) {
		 
		// Null bytes give null. Null opts decodes at full size.
		Bitmap bitmap = null;
		if (bimgs != null) {
			if (opts != null) { 
				bitmap = BitmapFactory.decodeByteArray(bimgs, 0, bimgs.length,
						opts);
			} else { 
				bitmap = BitmapFactory.decodeByteArray(bimgs, 0, bimgs.length);
			}
		}
		return bitmap;
	}
	
	/**
	 * 读文件
	 * 
	 * @return byte[]
	 * @throws IOException
	 */
	public byte[] readFile(String fPath) throws IOException {
		// Reads the whole file into memory. The stream is closed in all cases, and IOException
		// propagates.
		byte[] buff = null;
		FileInputStream fileInput = null;
		try {
			fileInput = new FileInputStream(new File(fPath));
			buff = input2byte(fileInput);
		} catch (IOException e) {
			throw e;
		} finally {
			Tools.closeStream(fileInput);
			fileInput = null;
		}
		return buff;
	}
	
	/**
	 * 将输入流读为字节数组
	 * 
	 * @return byte[]
	 * @throws IOException
	 */
	public byte[] input2byte(InputStream inStream) throws IOException {
		// Copies the stream in 100-byte chunks until a read returns 0 or less. The caller keeps
		// ownership of inStream and must close it.
		byte[] buffer = null;
		ByteArrayOutputStream swapStream = null;
		try {
			swapStream = new ByteArrayOutputStream();
			byte[] buff = new byte[100];
			int rc = 0;
			while ((rc = inStream.read(buff, 0, 100)) > 0) {
				swapStream.write(buff, 0, rc);
			}
			buffer = swapStream.toByteArray();
		} catch (IOException e) {
			throw e;
		} finally {
			Tools.closeStream(swapStream);
			swapStream = null;
		}
		return buffer;
	}

	/**
	 * 从URI读取图片，裁剪、旋转并压缩
	 * 需要的宽高默认为(100,100)
	 * @param uri
	 * @return 
	 * @throws IOException 
	 */
	public byte[] getBytesFromUriForPhoto(Context context,Uri uri, float degree) throws IOException {
		// Produces a 100x100 photo encoding from the URI. It decodes at half size in RGB_565, then
		// crops, then rotates by degree, then encodes. A null uri returns null.
		byte[] bytes = null;
		if (uri != null) {
			InputStream inputstream = null;
			try { 
				inputstream = getInputStreamFromUri(context, uri);
			    int w = 100;
			    int h = 100;
			    ImgProccess imgProccess = new ImgProccess();
				BitmapFactory.Options options = new BitmapFactory.Options();
			    // Sampling by 2 quarters the pixel count before cropping, which lowers memory for
			    // camera-size images.
			    options.inSampleSize = 2;
			    options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				
				Bitmap bitmap = BitmapFactory.decodeStream(inputstream, null, options);
				bitmap = imgProccess.imageCrop(bitmap);
				bitmap = getBitmapFromDegree(bitmap, degree);
			    bytes = imgProccess.decodeBitmapForPhoto(bitmap, w, h);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {
					Tools.closeStream(inputstream);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		return bytes;
	}

	/**
	 * 从URI关联的位置压缩图片根据手机屏幕适配
	 * @param context
	 * @param uri
	 * @return
	 * @throws IOException
	 */
	public Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
		// Decodes with a 300-pixel sampling target and fits the result to the screen height. Null
		// uri gives null.
		if (uri == null)
			return null;
		return getBitmapFromUriByOption(context, uri, 300);
	}

	/**
	 * 媒体库URI用ContentResolver打开，其他按文件路径打开
	 * @param context
	 * @param uri
	 * @return
	 * @throws FileNotFoundException
	 */
	private InputStream getInputStreamFromUri(Context context, Uri uri)
			throws FileNotFoundException {
		InputStream inputstream;
		if (uri.toString().contains("content://media/")) { 
			inputstream = context.getContentResolver().openInputStream(uri);
		} else { 
			// A non-media URI is turned into a file path by Tools.subMNTString and opened
			// directly.
			inputstream = new FileInputStream(new File(Tools.subMNTString(uri
					.toString())));
		}
		return inputstream;
	}
	
	/**
	 * Stores the image as ns + ".jpg" under the ".big" folder. A media-store URI is copied there,
	 * while a file URI is moved there by renaming. Null uri does nothing.
	 */
	public void renameFileByUri(Context context,Uri uri,String ns) throws Exception{
		if (uri != null) { 
			// The folder check runs first, so an ns such as "../x" throws before anything is read
			// or moved.
			File target = childFile("/sdcard/DCIM/Camera/.big", ns + ".jpg");
			if (uri.toString().contains("content://media/")) {
				InputStream inputstream = null;
				OutputStream outputstream = null;
				 
				try { 
					inputstream = context.getContentResolver().openInputStream(uri);
				  outputstream = new FileOutputStream(target);
				  byte[] datas = new byte[2048];
				  int len = 0;
				  while((len=inputstream.read(datas))!=-1){
					  outputstream.write(datas,0,len);
				  }  
				} catch (Exception e) {
					throw e;
				} finally {
					Tools.closeStream(outputstream);
					Tools.closeStream(inputstream);
				}	  
			}else{
				log.d("uri:"+uri.toString());
				// renameTo's boolean is not checked, so a failed move goes unreported.
				new File(Tools.subMNTString(uri
						.toString())).renameTo(target); 
			}
		}
	}
	
	/**
	 * 
	 * 弹出输入法键盘
	 * 
	 * @param activity
	 * @param edittext
	 * 
	 */
	public static void showKeyboard(Activity activity, EditText edittext) {
		// Flag 1 is InputMethodManager.SHOW_IMPLICIT, a soft request the system may decline.
		InputMethodManager mIm = (InputMethodManager) activity
				.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		mIm.showSoftInput(edittext, 1);
	}
	 
	/**
	 * 拼接出XML备份到SD卡
	 * @param friends 
	 * @throws Exception 
	 */ 
	public void spliceXML(String xmlHeard, ArrayList<ContactsPOJO> friends) throws Exception{
		// Writes contacts as <c>, the given header text, then one <v> per contact with the Base64
		// name, number and email. The file goes to Constants.BACKUP_XML_PATH and replaces the
		// earlier backup through FileUtil.
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
		xml.append("<c>");
		xml.append(xmlHeard);
		ContactsPOJO f;
		int size = friends.size();
		for(int i=0; i<size; i++){
			f = friends.get(i);
			xml.append("<v>");
				xml.append("<n>").append(Base64Coder.encodeString(f.name)).append("</n>");
				xml.append("<m>").append(f.tel).append("</m>");
				xml.append("<e>").append(f.email).append("</e>");
			xml.append("</v>");
		}
		xml.append("</c>");
		log.d("xml:" + xml.toString());
		new FileUtil().writefile(xml.toString().getBytes(), new File(Constants.BACKUP_XML_PATH));
	}
	
	/**
	 * Deletes the file at fPath if present; the result of delete is not reported.
	 */
	public void delFile(String fPath){
		File f = new File(fPath);
		if(f.exists()) f.delete();
	}
	
	/**
	 * 从照相机获取照片 最大可能适配性
	 * @param activity
	 * @param requestCode
	 */
	public void startCameraForPhotoResult(Activity activity, int requestCode){
			
			try { 
				// Asks the media store for a new empty image row and has the camera write into it,
				// so the photo lands in the gallery.
				ContentResolver cr = activity.getContentResolver();
				Uri url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentValues values = new ContentValues();
				Uri uri = cr.insert(url, values);
				
				// The target URI is saved through SettingHelper, so the result handler can read it
				// back after the camera returns.
				SettingHelper.setTakeCaptureUri(activity, uri);// 保存本地
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());   
				activity.startActivityForResult(intent, requestCode);	
			} catch (RuntimeException e) {
				DialogUtils suc = new DialogUtils(activity);
				suc.showAlertDialog(R.string.error_generic_title,
						R.string.error_camera, null, null,
						-1, false);
			} 
	}
	
	/**
	 * 判断照相动作是否成功
	 * @param context
	 * @param uri
	 */
	public boolean isTakeCaptureSuccess(Context context, Uri uri) {
		// Counts the capture as successful when the URI's stream reports available bytes. On
		// failure the empty media row and its file are removed through delUri.
		boolean flag = false;
		try {
			InputStream inputstream  = getInputStreamFromUri(context,uri);
			if(inputstream != null){
				if (inputstream.available() > 0) {
					flag = true;
				} else {
					flag = false; 
				}
			}else{
				flag = false;
			} 
			log.d(uri+", inputstream:"+inputstream+", len:"+inputstream.available());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null stream also reaches the log call above, which throws NullPointerException before
		// this point.
		if(!flag)
			delUri(context, uri);
		return flag;
	} 
	
	/**
	 * 删除不成功的照相结果
	 * @param context
	 * @param uri
	 */
	@SuppressWarnings("deprecation")
	public void delUri(Context context, Uri uri){
		// Deletes the file behind a media-store URI, then the row itself. Column index 1 of the
		// returned row is read as the file path.
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		if(cursor != null){
		    cursor.moveToFirst();
		    String path = cursor.getString(1);
		    new File(path).delete();
		    cursor.close();
		}
		try {
			// A failing row delete is logged, not thrown.
			cr.delete(uri, null, null);
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	/**
	 * 从URI读取图片，加压缩操作,根据手机屏幕适配
	 * @param uri
	 * @param maxWidth
	 * @return 
	 * @throws IOException 
	 */
	public Bitmap getBitmapFromUriByOption(Context context,Uri uri,  int maxWidth) throws IOException {
		 // Decodes the URI with sampling from maxWidth, then fits the result to the screen height
		 // in both dimensions through ImgProccess.decodeBitmap. Null uri or failed decoding gives
		 // null.
		 Bitmap bitmap = null;
		if (uri != null) { 
			InputStream inputstream = null;
			try {
				DisplayMetrics dm = null;
				inputstream = getInputStreamFromUri(context,uri); 
				Bitmap originalBmp = getBitmapFromInputStreamByOption(inputstream, maxWidth);
				dm = context.getResources().getDisplayMetrics();
				if(originalBmp != null){
					bitmap = new ImgProccess().decodeBitmap(originalBmp,dm.heightPixels,dm.heightPixels);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {
					Tools.closeStream(inputstream);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * 从URI读取图片，宽度超过屏幕时缩放
	 * @param uri
	 * @return 
	 * @throws IOException 
	 */
	public Bitmap getBitmapFromUriByOption(Context context,Uri uri) throws IOException {
		// Decodes with sampling from the screen width. A result still wider than the screen is
		// resized to a square of the screen width; narrower images are returned as decoded.
		Bitmap bitmap =  null;
		if (uri != null) { 
			InputStream inputstream = null;
			try {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				inputstream = getInputStreamFromUri(context,uri);
				Bitmap originalBmp = getBitmapFromInputStreamByOption(inputstream, dm.widthPixels);
				if(originalBmp != null){
					if(originalBmp.getWidth() > dm.widthPixels){
						bitmap = new ImgProccess().resizeImage(originalBmp,dm.widthPixels,dm.widthPixels);
					}else{
						bitmap = originalBmp;
					}
				} 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {
					Tools.closeStream(inputstream);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * 从输入流解码图片，按最大宽度计算采样率
	 * @param inputstream
	 * @param maxsize
	 * @return
	 */
	public static Bitmap getBitmapFromInputStreamByOption(InputStream inputstream, int maxsize) {
		 
		// Buffers the whole stream, reads the bounds first, then decodes with a sampling factor
		// based on width, and closes the stream.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap bmp = null;
		try {
			// 数据进行流读取
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = inputstream.read(buffer)) != -1) {
				baos.write(buffer, 0, length);
			}
			baos.flush();
			// 获得流内容
			byte[] bmpByte = baos.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The bounds-only pass fills outWidth without allocating pixels, so the factor can be
			// chosen before the real decode.
			opts.inJustDecodeBounds = true;
			opts.inPurgeable = true;

			if (bmpByte != null) { 
				BitmapFactory.decodeByteArray(bmpByte, 0, bmpByte.length, opts);
			} else { 
				BitmapFactory.decodeStream(inputstream, null, opts);
			}
			opts.inJustDecodeBounds = false;
 
			// A non-positive maxsize falls back to 600.
			if (maxsize <= 0)
				maxsize = 600;
			// Integer division: outWidth 2448 with maxsize 300 gives 8, so the image is decoded 8
			// times smaller per side. Width 500 with maxsize 600 gives 0, raised to 1.
			int i = opts.outWidth / maxsize;
			if (i < 1) {
				i = 1;
			}
			opts.inSampleSize = i;
			System.gc();  
			if (bmpByte != null) {
				bmp = BitmapFactory.decodeByteArray(bmpByte, 0, bmpByte.length,
						opts);
			} else { 
				bmp = BitmapFactory.decodeStream(inputstream, null, opts);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
				inputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bmp == null)
				bmp = BitmapFactory.decodeStream(inputstream);
		}
		return bmp;
	}
	
	/**
	 * Parses the string as a Uri and delegates to the Uri overload.
	 */
	public byte[] getBytesFromUri(Context context, String uri) throws IOException{
		return getBytesFromUri(context, Uri.parse(uri));
	}

	/**
	 * 从uri中获得字节流数据 
	 * 
	 * @param context
	 *            渲染上下文
	 * @param uri
	 *            文件URI
	 * @return byte[]
	 * @throws IOException
	 */
	public byte[] getBytesFromUri(Context context, Uri uri) throws IOException {
		// Reads all bytes behind the URI, opened the same way as the other URI helpers. Null uri
		// gives null, and the stream is always closed.
		byte[] bytes = null;
		if (uri != null) {
			 
			InputStream inputstream = null;
			try {
				inputstream = getInputStreamFromUri(context, uri);
				bytes = input2byte(inputstream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {
					Tools.closeStream(inputstream);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		return bytes;
	}

	/**
	 * Returns the last known location from the best enabled provider, or null. No fresh fix is
	 * requested, so the result can be stale.
	 */
	public Location getLocation(Context context) {
		
		
		// Holding either the fine or the coarse permission is enough. With neither, a toast is
		// shown and null is returned.
		if (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED &&
				context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(context, "没有定位权限", Toast.LENGTH_SHORT).show();
            return null;
        }
		
		
		LocationManager lmanager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		Criteria mCriteria = locationCriteria;
		if (mCriteria == null) {
			mCriteria = new Criteria(); 
		}
		// Only enabled providers are considered. When none is enabled the result is null.
		String best = lmanager.getBestProvider(mCriteria, true);
		if (best == null)
			return null;
		Looper looper = Looper.getMainLooper();
		log.d("tag last know location provider = "+best);
		Location location = lmanager.getLastKnownLocation(best);
		return location;
	}

	/**
	 * Stores the header fields under the keys that setCommonHeadValue reads back on the receiving
	 * side.
	 */
	public void putCommonHeadIntent(Intent intent, String gName, String uName, String photo, String est) {
		intent.putExtra("gName", gName);
		intent.putExtra("uName", uName);
		intent.putExtra("photo", photo);
		intent.putExtra("est", est);
	}

	/**
	 * Fills a shared header view from the extras set by putCommonHeadIntent. An empty photo clears
	 * the image URL; otherwise it is passed through Constants.getZeroPic.
	 */
	public void setCommonHeadValue(Intent gIntent, AsyncImageView photo, TextView share, TextView name, View sharebg,
			View more) {
		photo.IsDrawCircular(true);
		String temp = gIntent.getStringExtra("photo");
		photo.setUrl(Tools.isEmpty(temp) ? null : Constants.getZeroPic(temp));
		share.setText(gIntent.getStringExtra("gName"));
		// When est equals 1, the extra view is shown and the title is replaced by the share text.
		// Any other value hides it and keeps the group name.
		if (Tools.stringEquals(gIntent.getStringExtra("est"), 1)) {
			more.setVisibility(View.VISIBLE);
			sharebg.setBackgroundResource(R.drawable.share_rectang_bg);
			share.setText(R.string.multi_quan_fenxiang);
		} else {
			more.setVisibility(View.GONE);
			sharebg.setBackgroundResource(R.drawable.share_rectang_name_bg);
		}
		name.setText(gIntent.getStringExtra("uName"));
	}

	// 根据 IMSI 前缀判断运营商
	public static String getProviderName(TelephonyManager telephonyManager, Context c) {
		// Returns one of three provider string resources chosen by IMSI prefix. An empty IMSI or
		// an unlisted prefix gives "".
		String providerName = "";
		String imsi = telephonyManager.getSubscriberId();
		if (!Tools.isEmpty(imsi)) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				providerName = c.getString(R.string.statistics_provider_mobile);
			} else if (imsi.startsWith("46001")) {
				providerName = c.getString(R.string.statistics_provider_unicom);
			} else if (imsi.startsWith("46003")) {
				providerName = c.getString(R.string.statistics_provider_telecom);
			}
		}
		return providerName;
	}

	/**
	 * Inserts the bitmap into the media store and returns the new image's URI string, which may be
	 * null if the insert fails.
	 */
	public String savePicToPhoto(Bitmap bitmap) {
		return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "myPhoto", "this is a Photo");
	}

	/**
	 * Decodes the URI in RGB_565 and saves it to the gallery. On success the path holds the
	 * media-store URI string, not the file path built first.
	 */
	public String savePicToPhoto(Uri uri) {
		String path = "/sdcard/DCIM/Camera/lianluo" + File.separator + GroupUtil.getTimeStr2() + ".jpg";
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inJustDecodeBounds = false;
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(getInputStreamFromUri(context, uri), null, opt);
			// If the file cannot be opened, the catch keeps the built file path, and that path is
			// returned although nothing was written there.
			path = savePicToPhoto(bitmap);
			// Broadcasts that external storage is mounted so the gallery rescans and shows the new
			// image.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		} catch (FileNotFoundException e) {
			log.e("Exception:" + e.getMessage());
		}
		return path;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100, creating the file if needed. Errors are only
	 * logged.
	 */
	public void saveBitmapToFile(Bitmap bitmap, String path) {
		File myCaptureFile = new File(path);
		BufferedOutputStream bos = null;
		try {
			if (!myCaptureFile.exists()) {
				myCaptureFile.createNewFile();
			}
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				Tools.closeStream(bos);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the bytes behind the URI into path in 5 KB chunks. Errors are only logged, and both
	 * streams are closed.
	 */
	private void saveFile(Uri uri, String path) {
		InputStream inputstream = null;
		OutputStream outputStream = null;
		try {
			inputstream = getInputStreamFromUri(context, uri);
			outputStream = new FileOutputStream(new File(path));
			byte[] bb = new byte[5120];
			int len = 0;
			while ((len = inputstream.read(bb)) != -1) {
				outputStream.write(bb, 0, len);
			}
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				Tools.closeStream(outputStream);
				Tools.closeStream(inputstream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the URI at half size in RGB_565 and rotates it by degree. It returns null if
	 * decoding fails.
	 */
	public Bitmap setDegree(Uri uri, float degree) {
		InputStream inputstream = null;
		Bitmap bitmap = null;
		try {
			inputstream = getInputStreamFromUri(context, uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeStream(inputstream, null, options);
			bitmap = getBitmapFromDegree(bitmap, degree);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				Tools.closeStream(inputstream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Rotates only when degree is positive. Zero or negative returns the same bitmap object
	 * unchanged.
	 */
	public Bitmap getBitmapFromDegree(Bitmap bitmap, float degree) {
		if (degree > 0) {
			Matrix m = new Matrix();
			m.setRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		return bitmap;
	}

	// 媒体库图片先复制到本地临时文件再读取旋转角度
	public int getDegree(String path) {
		// ExifInterface needs a file path, so a media-store URI is first copied to a temp file and
		// that file is read. Any failure gives 0.
		try {
			System.gc();
			if (path.contains("content://media/")) {
				String paths = "/sdcard/DCIM/.Camera" + File.separator + "filt.jpg";
				saveFile(Uri.parse(path), paths);
				path = paths;
			}
			return getDegreeFromPath(path);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Reads the same temp file for media-store URIs without copying, so it depends on an earlier
	 * getDegree call having written it.
	 */
	public int getDegree2(String path) {
		try {
			System.gc();
			if (path.contains("content://media/")) {
				String paths = "/sdcard/DCIM/.Camera" + File.separator + "filt.jpg";
				path = paths;
			}
			return getDegreeFromPath(path);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	// 根据 EXIF 方向信息计算旋转角度
	public int getDegreeFromPath(String path) {
		// Maps EXIF orientation 6, 3 and 8 to 90, 180 and 270 degrees. Any other value, a missing
		// tag (-1) or a read error gives 0.
		int degrees = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt("Orientation", -1);
			if (orientation == 6) {
				degrees = 90;
			} else if (orientation == 3) {
				degrees = 180;
			} else if (orientation == 8) {
				degrees = 270;
			}
			log.d("getDegree path:" + path + ", orientation:" + orientation + ", degrees:" + degrees);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degrees;
	}
}
