/*
 * Collects static helpers for an Android app: validators for phone numbers, email, codes,
 * passwords and names (plain or weighted lengths), HTTP POST of a byte body with the reply read
 * back as text, phone-contact lookups through the ContentResolver, counter updates in the app's
 * content provider, queuing group-list requests on the application's task queue, and sending SMS
 * notices. Every notify path except notifyMember(List, ...) first filters numbers through
 * getContactPhones, so only numbers present in the device contacts get a message. needNotify fills
 * caller-owned lists that notifyMember(Context, ...) later sends index by index, so the two lists
 * must stay parallel. The only shared state is the static logger and LOGDIR.
 */
package miriren.groups.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.db.GroupSContentProvider;
import miriren.groups.parser.ActivityData;
import miriren.groups.parser.CommonData;
import miriren.groups.parser.GroupListHandler2;
import miriren.groups.parser.GroupListHandler3;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.UserStateData;
import miriren.groups.po.UserStateModel;
import miriren.groups.po.UserStatePOJO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util { 
	
	private static HLog log = new HLog("Util");
	
	
	/**
	 * Requires a non-null argument. Every '+' is removed first, then the whole rest must be 11
	 * digits starting with 1 and then 3, 4, 5 or 8. For example, "+13812345678" becomes
	 * "13812345678" and passes, while "12812345678" fails on its second digit.
	 */
	static public boolean checkPhone(String phone_number) {
		String phone = phone_number.replace("+", "");
		
		Pattern p2 = Pattern.compile("^[1][3458][\\d]{9}");
        Matcher m2 = p2.matcher(phone);
        return m2.matches();
	}
	/**
	 * matches() tests the whole string, so surrounding spaces or extra text make it fail. One or
	 * more word-character runs joined by '-', '+' or '.' come before '@', and the domain needs at
	 * least one '.'.
	 */
	public static boolean checkEmail(String emali) {
		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher mc = p.matcher(emali);
		return mc.matches();
		
	}
	/**
	 * Passes only for exactly four ASCII-or-Unicode digits: "0123" passes, while "123" and "12345"
	 * fail.
	 */
	public static boolean checkAuthCode(String code){
		Pattern p2 = Pattern.compile("[\\d]{4}");
        Matcher m2 = p2.matcher(code);
        return m2.matches();
	}
	/**
	 * Rejects null, empty, any string for which Hutils.isZNString is true, and any length outside
	 * 6..18. For example, "abcde" (length 5) fails and "abcdef" passes.
	 */
	public static boolean checkPassword(String password) {  
		return !(null == password || "".equals(password)|| (null != password&&Hutils.isZNString(password) )
				|| password.length()<= 5|| password.length() >= 19) ;
    }
	
	 /**
	  * By Java precedence this reads as: reject null, reject any space, reject when isZNString is
	  * true and the length is outside 1..7, and reject when it is false and the length is outside
	  * 2..14. So "a" fails and "ab" passes in the second case.
	  */
	 static public boolean checkName(String name) {
		  
		 return  !(null == name ||name.indexOf(' ') >= 0 || (null != name&&Hutils.isZNString(name) ) &&
				(name.length() > 7 || name.length() < 1) || (!Hutils.isZNString(name)&&
						(name.length() > 14 || name.length() < 2)));
	    }
	 
	 /**
	  * Passes when the name is non-null, contains no space, and has a length from 1 to i
	  * inclusive.
	  */
	 static public boolean checkName3(String name,int i) {
		  
		 return name != null && (name.indexOf(' ') < 0
				 && name.length() <= i && name.length() >= 1);
	    }
	 
	 /**
	  * computeNum is the plain char count, so this accepts 1 to 14 chars with no space; Chinese
	  * characters count as 1 here, unlike checkNum.
	  */
	 static public boolean checkName2(String name) {
		 if(name != null && name.indexOf(' ') < 0){
			 int num = computeNum(name);
			 if(num >= 1 && num <= 14){
				 return true;
			 }
			 
		 }
		 return false;
	    }
	 
	/**
	 * A null phone is caught here because checkPhone would throw on it; the password null case is
	 * handled inside checkPassword.
	 */
	static public boolean checkPhoneAndPassword(String phone_number, String password){
		boolean check_phone = true;
		boolean check_pwd = true;
		if(null == phone_number || !checkPhone(phone_number))
			check_phone =  false;
		
		if(!checkPassword(password))
			check_pwd =  false;
		
		return check_phone && check_pwd;
		
	}
	/**
	 * The request is logged even when url is null, and in that case no connection is made and ""
	 * is returned.
	 */
	static public String postXML(String url, byte[] data) throws MalformedURLException,IOException {
		String requst = new String(data, "utf-8");
		upLoad(requst); 
		
		String response = "";
		if(url !=null){
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// All header properties must be set before getOutputStream, because that call opens
			// the connection and later setRequestProperty calls would throw IllegalStateException.
			c.setConnectTimeout(6000);
			c.setRequestProperty("Accept",
							"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			c.setRequestProperty("Accept-Language", "zh-CN");
			c.setRequestProperty("Referer", url);
			c.setRequestProperty("Charset", "UTF-8");
			c.setRequestProperty(
							"User-Agent",
							"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			c.setRequestProperty("Connection", "Keep-Alive");
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Length", String.valueOf(data.length));
			c.setRequestProperty("Content-Type", "utf-8");
			c.setDoOutput(true);
			
			// Writing the body already sends the request; the later connect() call is ignored by
			// HttpURLConnection once the connection is open.
			DataOutputStream ostream = new DataOutputStream(c.getOutputStream());
			ostream.write(data);
			ostream.flush();
			
			c.connect();
			
			// Any status other than 200 becomes an IOException with no message, so callers cannot
			// tell the status code from the exception.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException();
			}
			
			InputStream is = c.getInputStream();
			response = getResponse(is);
			upLoad(response);
		}
		return response;
	}
	
	/**
	 * Same flow as postXML; the only difference is the Content-Type header, which marks the body
	 * as a JPEG image.
	 */
	static public String postXML2(String url, byte[] data) throws MalformedURLException,IOException {
		String requst = new String(data, "utf-8");
		upLoad(requst); 
		
		String response = "";
		if(url !=null){
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(6000);
			c.setRequestProperty("Accept",
							"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			c.setRequestProperty("Accept-Language", "zh-CN");
			c.setRequestProperty("Referer", url);
			c.setRequestProperty("Charset", "UTF-8");
			c.setRequestProperty(
							"User-Agent",
							"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			c.setRequestProperty("Connection", "Keep-Alive");
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Length", String.valueOf(data.length));
			c.setRequestProperty("Content-Type", "image/jpg");
			c.setDoOutput(true);
			
			DataOutputStream ostream = new DataOutputStream(c.getOutputStream());
			ostream.write(data);
			ostream.flush();
			
			c.connect();
			
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException();
			}
			
			InputStream is = c.getInputStream();
			response = getResponse(is);
			upLoad(response);
		}
		return response;
	}
	
	
	/**
	 * Reads 2048-byte chunks until end of stream. An IOException stops the loop and returns what
	 * was gathered so far, so a partial body looks like a full one. The stream is left open for
	 * the caller, and the bytes are decoded with the platform default charset, which is UTF-8 on
	 * Android.
	 */
	static public String getResponse(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[2048];
		int len = 0;
		try {
			len = is.read(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
		while (len != -1) {
			baos.write(b, 0, len);
			try {
				len = is.read(b);
			} catch (IOException e) {
				e.printStackTrace();
				len = -1;
			}
		}
		return baos.toString();
	}

	/**
	 * getBytes uses the platform default charset, matching the decoding done in getResponse.
	 */
	static public InputStream getInputFromUTF(String utf){
		ByteArrayInputStream baos = new ByteArrayInputStream(utf.getBytes());

		return baos;
	}
	
	static public void logRequest(byte[] utf8txt){
		String s = new String(utf8txt);
		log.d("request = " + s);
	}
	
	/**
	 * Only passes the text to the debug log; postXML and postXML2 call it for both the request and
	 * the response.
	 */
	static public final void upLoad(String string) {
		
		log.d("string = " + string);
		
	} 
	
	/**
	 * The number must match the phone row's data1 column as exact text, so differently formatted
	 * copies of the same number won't match. A null or empty tel, a null resolver, no match, an
	 * empty name or a query exception all fall back to Hutils.passTel(tel).
	 */
	static public final String getContactName(ContentResolver cr, String tel) {
		String name = null;
		if (tel != null && !"".equals(tel) && cr != null) {
			String[] projection = { "display_name" };
			Cursor c = null;
			try {
				c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "data1 = ?",
						new String[] { tel }, null);
				if(c.moveToNext()){
					name = c.getString(c.getColumnIndex("display_name"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(c);
			}
		}
		if(name == null || "".equals(name)){
			return Hutils.passTel(tel);
		}
		return name;
	}
	
	/**
	 * Keeps the input numbers that have at least one contact phone row, in input order, including
	 * duplicates.
	 */
	static public final List<String> getContactPhones(ContentResolver cr, List<String> tels) {
		List<String> pending = new ArrayList<String>();
		
		String[] projection = {"display_name", "data1"} ;
		Cursor c = null;
		try {
			int len = tels.size();
			for(int i = 0; i < len; i++) {
				// Each cursor is closed before the next query reuses c; the finally block closes
				// the last one. On an exception the numbers found so far are returned.
				close(c);
				c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, 
						"data1 = ?", new String[] { tels.get(i) }, null);
				if(c.moveToNext()){
					pending.add(tels.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}finally{
			close(c);
		}
		
		pending.size();
		
		return pending;
	}
	
	/**
	 * The result always has one entry per input number in the same order, with "" for no match, so
	 * indexes line up with tels. A null number is queried as "".
	 */
	static public final List<String> getContactNames(ContentResolver cr, List<String> tels) {
		List<String> pending =new  ArrayList<String>() ;
		
		String[] projection = {"display_name", "data1"} ;
		
		int len = tels.size();
		
		for(int i = 0; i < len; i++) {
			Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, 
					"data1 = ?", new String[] { tels.get(i) == null ? "" : tels.get(i) }, null);
			if(c.moveToNext()){
				String name = c.getString(c.getColumnIndex("display_name"));
				pending.add(name);
			}else{
				pending.add("");
			}
			c.close();
		}
		return pending;
	}
	
	public static final boolean isEmpty(String s) {
		return s == null || s.equals("");
	}

	/**
	 * The stored value is text with a prefix up to its first '.', and the integer after it is
	 * incremented. For example, "v1.9" becomes "v1.10". With no '.', indexOf gives -1, the prefix
	 * is "" and the whole value is parsed, so "7" becomes "8".
	 */
	static public final void updateStatistics(Context ctt, String col) {
		ContentResolver r = ctt.getContentResolver();
		Cursor c = null;
		try {
			c = r.query(GroupSContentProvider.URI_G_S, new String[] { col }, null, null, null);
			if (c.moveToNext()) {
				String s = c.getString(c.getColumnIndex(col));
				String num = s.substring(s.indexOf('.') + 1);
				String pre_fix = s.substring(0, s.indexOf('.') + 1);
				ContentValues cv = new ContentValues();
				cv.put(col, pre_fix + (Integer.valueOf(num) + 1));
				// No selection is given, so the new value is written to every row of URI_G_S. A
				// non-numeric suffix throws NumberFormatException, which is printed and leaves the
				// table unchanged.
				r.update(GroupSContentProvider.URI_G_S, cv, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(c);
		}
		
	}
	
	private static void close(Cursor c) {
		if(c != null){
			c.close();
		}
	}
	
	/**
	 * There is one row per uid and day, keyed by today's local midnight from getTimeMills. An
	 * existing row has its col counter increased by one. Otherwise StatisticsUtil.saveFunctionData
	 * creates the row, and if that throws it is retried with "" as the column.
	 */
	public static final void updateFuncStatistics(Context context, String col, String uid) {
		log.d("updateFuncStatistics col:"+col+", uid:"+uid);
		ContentResolver r = context.getContentResolver();
		Cursor c = null;
		try {
			c = r.query(GroupSContentProvider.URI_FUNCTION_DATA, new String[] { col }, "uid=? and time=? ",
					new String[]{uid, String.valueOf(getTimeMills())}, null);
			if (c.moveToNext()) {
				long l = c.getLong(c.getColumnIndex(col));
				ContentValues cv = new ContentValues();
				cv.put(col, l + 1);
				r.update(GroupSContentProvider.URI_FUNCTION_DATA, cv, "uid=? and time=?", 
						new String[]{uid, String.valueOf(getTimeMills())});
			}else{
				try {
					StatisticsUtil.saveFunctionData(r, uid, col);
				} catch (Exception e) {
					StatisticsUtil.saveFunctionData(r, uid, "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(c);
		}
	}

	/**
	 * Counts UTF-16 chars, so every character weighs 1, Chinese characters included.
	 */
	public static final int computeNum(String s) {
		return s.length();
	}
	/**
	 * Characters accepted by isChinese weigh 2 and all others weigh 1. For example, "ab中" gives 1
	 * + 1 + 2 = 4.
	 */
	public static final int computeNum2(String s) {
		int sum = 0;
		int len = s.length();
		for(int i = 0; i < len; i++){
			if(isChinese(s.charAt(i))){
				sum += 2;
			}else{
				sum++;
			}
		}
		return sum;
	}
	/**
	 * Uses the weighted length with both bounds inclusive. With min 2 and max 4, "中文" (weight 4)
	 * passes and "中文a" (weight 5) fails; null or empty always fails.
	 */
	public static final boolean checkNum(String s, int min, int max) {
		if(s != null && !"".equals(s)){
			int num = computeNum2(s);
			if(num >= min && num <= max){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Whitespace-only text is rejected by the trim check, but the counted length is the untrimmed
	 * char count, so surrounding spaces count toward max.
	 */
	public static final boolean checkContentNum(String s, int min, int max) {
		if(s != null && ! s.trim().equals("")){
			int num = computeNum(s);
			if(num >= 1 && num <= max){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Besides CJK ideographs, this also accepts characters from the general punctuation, CJK
	 * symbols and halfwidth/fullwidth blocks. For example, '中' and the curly quote '“' return
	 * true, and 'a' returns false.
	 */
	public static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
		|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
		|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
		|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
		|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
		|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}
	public static boolean hasChinese(String input){
		int len = input.length();
		for(int i = 0; i < len; i++){
			if(isChinese(input.charAt(i))){
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns true when the weighted length exceeds max, so true means too long, the opposite
	 * sense of checkNum(String, int, int).
	 */
	public static boolean checkNum(Context context, int max, String str) {
		if(("" != str)&&(null != str)){
   		 int count_chinese_num2 = computeNum2(str);
   		 if(count_chinese_num2>max){
				return true;
			}
		}
		return false;
	}
	public static void checkNum(Context context, int inputnum, int max) {
	}
	/**
	 * max is counted in Chinese characters: a toast appears once the weighted sum passes max * 2.
	 * For example, with max 10, eleven Chinese characters (weight 22) trigger it and twenty ASCII
	 * chars do not. A null or empty input leaves len at 0, so no toast is shown.
	 */
	public static void checkNum2(Context context, String input, int max){
		int sum = 0;
		int len = 0;
		if(!"".equals(input) && input != null){
			len = input.length();
		}
		for(int i = 0; i < len; i++){
			if(isChinese(input.charAt(i))){
				sum += 2;
			}else{
				sum++;
			}
		}
		if(sum > max * 2){
			Toast.makeText(context, R.string.content_over_length, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Every element must be a String or the cast throws. The flag "ME811" selects ',' and any
	 * other value selects ';'. For example, ["a","b"] with another flag gives "a;b"; the trailing
	 * separator is cut off, and an empty list gives "".
	 */
	public static String getNumbers(List<Object> list, String flag) {
		String sub;
		if("ME811".equals(flag)){
			sub = ",";
		}
		else{
			sub = ";";
			
		}
		StringBuffer sb = new StringBuffer();
		for(Object str : list){
			sb.append((String)str);
			sb.append(sub);
		}
		
		if(sb.length() > 0){
			return sb.substring(0, sb.length() - 1);
		}
		return "";
	}

	public static String LOGDIR = "/sdcard/lianluoquan/log/";
	
	/**
	 * The target is LOGDIR + tag + ".txt", created when absent. createNewFile does not create
	 * LOGDIR itself, so a missing directory ends in a printed IOException.
	 */
	public static void AppendLog(String tag, String txt) {
		String filename = LOGDIR+tag+".txt";
		
		File f = new File(LOGDIR, tag+".txt");
		if(!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			new RandomAccessFile(filename, "rw");	
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * The returned col should be kept by the caller and passed back next time: a non-null col is
	 * reset with the new handler and body rather than rebuilt. taskIsRuuning can check it.
	 * Queueing errors are printed, not thrown.
	 */
	public static XmlProtocol getGroupList(HDefaultDialog dialog, XmlProtocol col, Activity activity, String tel, String url, int ti) {
		int g1 = 200;
		int k1 = 0;
		// HandlerFactory.creator is keyed by GROUPLIST, and the cast assumes that key yields a
		// GroupListHandler2.
		GroupListHandler2 h = (GroupListHandler2) HandlerFactory.creator(Util.GROUPLIST, activity);
		XMLRequestBodyers.GroupListXML xml = new XMLRequestBodyers.GroupListXML(activity,tel);
		xml.g1 = g1;
		xml.k1 = k1;
		xml.t1 = ti;
		// Only when ti is 1 does the handler get add_group() before the request is built; ti is
		// always copied into the body's t1.
		if(ti == 1){
			h.add_group();
		}
		if(col == null){
			col = new XmlProtocol(h, url, xml.toXml().getBytes(), dialog,activity);
		}else{
			col.reset(h, url, xml.toXml().getBytes());
		}
		col.setCache("/data/data/miriren.groups/cache/groupmain/member/kglst");
		
		try{
			((GroupsAppliction)activity.getApplication()).addTask(col.asTask(), 1);
		}catch(Exception e){e.printStackTrace();}
		
		return col;
	}
	
	/**
	 * Follows the getGroupList flow but sets fromWhere to 2, sends an empty tel plus w, and builds
	 * the body with toShareGroupList. It sets no cache path.
	 */
	public static XmlProtocol getShareGroupList(HDefaultDialog dialog, XmlProtocol col, Activity activity, String url,
			String w) {
		int g1 = 200;
		int k1 = 0;
		GroupListHandler2 h = (GroupListHandler2) HandlerFactory.creator(Util.GROUPLIST, activity);
		h.fromWhere  = 2;
		XMLRequestBodyers.GroupListXML xml = new XMLRequestBodyers.GroupListXML(activity,"");
		xml.g1 = g1;
		xml.k1 = k1;
		xml.w = w;
		if(col == null){
			col = new XmlProtocol(h, url, xml.toShareGroupList().getBytes(), dialog,activity);
		}else{
			col.reset(h, url, xml.toShareGroupList().getBytes());
		}
		
		try{
			((GroupsAppliction)activity.getApplication()).addTask(col.asTask(), 1);
		}catch(Exception e){e.printStackTrace();}
		
		return col;
	}
	
	/**
	 * Follows the getGroupList flow but builds a GroupListHandler3 directly instead of using
	 * HandlerFactory, and puts uid into a GroupListXML2 body.
	 */
	public static XmlProtocol getGroupList2(HDefaultDialog dialog, XmlProtocol col, Activity activity, String tel, String url, String uid) {
		int g1 = 200;
		int k1 = 0;
		GroupListHandler3 h = new GroupListHandler3(activity);
		XMLRequestBodyers.GroupListXML2 xml = new XMLRequestBodyers.GroupListXML2(activity,tel);
		xml.g1 = g1;
		xml.k1 = k1;
		xml.uid = uid;
		if(col == null){
			col = new XmlProtocol(h, url, xml.toXml().getBytes(), dialog,activity);
		}else{
			col.reset(h, url, xml.toXml().getBytes());
		}
		
		try{
			((GroupsAppliction)activity.getApplication()).addTask(col.asTask(), 1);
		}catch(Exception e){e.printStackTrace();}
		
		return col;
	}
    
	/**作用	
	 * 找出需要短信通知的用户
	 * @param sms	发送的短信，排序的内容对应电话
	 * @return	是否需要通知
	 */
	public static boolean needNotify(CommonData data, Activity activity, List<String> phones2, List<String> sms, String myPhone) {
		//短信通知
		List<UserStateModel> list = data.users;
		// The caller's phones2 and sms lists are appended to, not cleared. Each kept number adds
		// one entry to both, so they stay index-aligned for notifyMember(Context, List, List).
		// Only entries with sm equal to 1 are considered, then getContactPhones drops numbers
		// missing from the contacts. The true result requires at least one pair.
		int len = list.size();
		for(int i = 0; i < len; i++){
			UserStateModel m = list.get(i);
			String mc = m.mc;
			String mc2 = m.mc2;
			List<UserStatePOJO> list2 = m.userstatus;
			int len2 = list2.size();
			List<String> phones = new ArrayList<String>();
			for(int k = 0; k < len2; k++){
				UserStatePOJO u = list2.get(k);
				if(u.sm == 1){
					String mo = u.mo;
					phones.add(mo);
				}
			}
			
			phones = getContactPhones(activity.getContentResolver(), phones);
			
			int len3 = phones.size();
			for(int j = 0; j < len3; j++){
				// Each message is mc, then the text built from
				// MoblieEncode.GetMobileString(myPhone, phone), then the model's own mc2.
				String text = mc + (new String(MoblieEncode.GetMobileString(myPhone, phones.get(j)))) + mc2;
				phones2.add(phones.get(j));
				sms.add(text);
			}
		}
		return (phones2.size() == sms.size() && phones2.size() > 0);
	}
	
	/** Registers a receiver for the app's own broadcasts; from API 33 other apps can't reach it. */
	public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// Below API 33 the two-argument overload is used, since the flag argument is only passed
		// on the newer branch.
		if (Build.VERSION.SDK_INT >= 33)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}

	/**
	 * Sends one SMS per index, pairing phones2.get(j) with sms.get(j). It returns silently on a
	 * null list or a size mismatch. A failed send shows a toast and moves on to the next pair.
	 */
	public static void notifyMember(Context context, List<String> phones2, List<String> sms) {
		if(phones2 == null || sms == null || sms.size() != phones2.size()){return;}
		
		int len = phones2.size();
		for(int j = 0; j < len; j++){
			try {
				String tel = phones2.get(j);
				String text = sms.get(j);
				TelephonyMng.sendSMSOne(tel, text,context);
				
				log.d(" 对方的电话号码  = " + tel + " , 短信 = " + text);
			} catch (Exception e) {
				Toast.makeText(context, context.getText(R.string.mms_send_failure), Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	
	/**
	 * Runs the same collection as needNotify into fresh local lists and then sends each pair
	 * directly. The lists are built together, so the size check always passes.
	 */
	public static void notifyMember(CommonData data, Activity activity, String myPhone) {
		List<String> phones2 = new ArrayList<String>();
		List<String> sms = new ArrayList<String>();
		
		//短信通知
		List<UserStateModel> list = data.users;
		int len = list.size();
		for(int i = 0; i < len; i++){
			UserStateModel m = list.get(i);
			String mc = m.mc;
			String mc2 = m.mc2;
			List<UserStatePOJO> list2 = m.userstatus;
			int len2 = list2.size();
			List<String> phones = new ArrayList<String>();
			for(int k = 0; k < len2; k++){
				UserStatePOJO u = list2.get(k);
				if(u.sm == 1){
					String mo = u.mo;
					phones.add(mo);
				}
			}
			
			phones = getContactPhones(activity.getContentResolver(), phones);
			
			int len3 = phones.size();
			for(int j = 0; j < len3; j++){
				String text = mc + (new String(MoblieEncode.GetMobileString(myPhone, phones.get(j)))) + mc2;
				phones2.add(phones.get(j));
				sms.add(text);
			}
		}
		if(sms.size() == phones2.size()){
			len = phones2.size();
			for(int j = 0; j < len; j++){
				try {
					String tel = phones2.get(j);
					String text = sms.get(j);
					TelephonyMng.sendSMSOne(tel, text,activity);
					
					log.d(" 对方的电话号码  = " + tel + " , 短信 = " + text);
				} catch (Exception e) {
					Toast.makeText(activity, activity.getText(R.string.mms_send_failure), Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	}
	/****
	 * 判断是否要发送短信
	 * @param list
	 * @param phones
	 * @param context
	 */
	public static boolean needNotify(List<UserStateData> list, List<String> phones, Context context) {
		// Numbers with sm equal to 1 are appended to the caller's phones list unfiltered. The
		// contact filter only decides the result, so phones may still hold numbers absent from the
		// contacts when notifyMember(List, ...) sends to them.
		int len = list.size();
		for(int i = 0; i < len; i++){
			UserStateData u = list.get(i);
			if(u.sm == 1){
				phones.add(u.mo);
			}
		}
		int count = getContactPhones(context.getContentResolver(), phones).size();
		if(count <= 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Sends to every number as given, without a contact check. A null or empty list returns at
	 * once, and a failed send shows a toast and continues.
	 */
	public static void notifyMember(List<String> phones, String myPhone, Context context, String mc, String mc2) {
		
		if(phones == null || phones.size() <= 0) return;
		int len = phones.size();
		for(int i = 0; i < len; i++){
			String text = mc + (new String(MoblieEncode.GetMobileString(myPhone, phones.get(i)))) + mc2;
			log.d(" 对方的电话号码  = " + phones.get(i) + " , 短信 = " + text);
			try {
				
				TelephonyMng.sendSMSOne(phones.get(i), text,context);
			} catch (Exception e) {
				Toast.makeText(context, context.getText(R.string.mms_send_failure), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	/****
	 * 短信发送
	 * @param data
	 * @param context
	 * @param myPhone
	 */
	public static void notifyMember(ActivityData data, Context context, String myPhone) {
		// Only entries with sm equal to 1 that also exist in the contacts get a message. The text
		// wraps the encoded string in data.mc and data.mc2, and a failure shows the net_error
		// toast rather than the send-failure toast.
		List<UserStateData> list = data.users;
		List<String> phones = new ArrayList<String>();
		int len = list.size();
		for(int i = 0; i < len; i++){
			UserStateData u = list.get(i);
			if(u.sm == 1){
				phones.add(u.mo);
			}
		}
		
		phones = getContactPhones(context.getContentResolver(), phones);
		
		len = phones.size();
		String mc = data.mc;
		String mc2 = data.mc2;

			for(int i = 0; i < len; i++){
				log.d(mc+ "[" + myPhone + " --> " + phones.get(i) + "] " +mc2);
				String text = mc + (new String(MoblieEncode.GetMobileString(myPhone, phones.get(i)))) + mc2;
				log.d(" text = " + text);
				try {
					TelephonyMng.sendSMSOne(phones.get(i), text,context);
				} catch (Exception e) {
					Toast.makeText(context, context.getText(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
			}
	}
	
	/**
	 * This is the key passed to HandlerFactory.creator by getGroupList and getShareGroupList.
	 */
	public static final int GROUPLIST = 50;

	/**
	 * A protocol counts as running only when it is non-null and neither stopped nor cancelled.
	 */
	public static boolean taskIsRuuning(XmlProtocol col) {
		if(col == null || col.isStoped() || col.isCancle()){
			return false;
		}else
			return true;
	}
	
	/**
	 * A null selection deletes every row of both the group-list and logon tables.
	 */
	public static void clearDataBase(Context ctt) {
		ctt.getContentResolver().delete(GroupSContentProvider.URI_GROUP_LIST, null, null);
		ctt.getContentResolver().delete(GroupSContentProvider.URI_LOGON, null, null);
		
	}
	
	public static long getTimeMills(){
		// Calendar.getInstance uses the device's default time zone, so the same day gets a
		// different key after a time-zone change.
		Calendar cal = Calendar.getInstance();
		// midnight of today: the "time" key of the day's row in updateFuncStatistics
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis() ;
	}
	
	public static long timeop(String t,String pattern)
	{
		// The Locale affects only locale-sensitive pattern letters such as month or weekday names.
		// The result is epoch milliseconds; a parse failure is printed before date2 is used.
		SimpleDateFormat simpledateformat=new SimpleDateFormat(pattern, Locale.SIMPLIFIED_CHINESE);
		Date date2 = null;
		try {
			 date2 = simpledateformat.parse(t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date2.getTime();
	}
}
