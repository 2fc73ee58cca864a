/*
 * Records and reads per-user usage statistics through the app's content provider. saveFunctionData
 * inserts one function-data row per recorded action, with at most one counter set to 1, keyed by
 * uid and by the start of the current day from getTimeMills. initStatisticsParam copies one such
 * row dated before today into an upload request, and getFunctionData tests whether a row exists
 * for a given day. saveBasicData stores network, operator and resolution once per uid, using
 * getBasicData to skip users already stored. next and isContinue read survey flags from the
 * "config" shared preferences.
 */
package miriren.groups.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import miriren.groups.db.GroupSContentProvider;
import miriren.groups.parser.LoginData;
import miriren.groups.parser.XMLRequestBodyers;

import java.util.Calendar;

public class StatisticsUtil {
	
	/**
	 * Shared static logger for the debug output of the methods below.
	 */
	public static HLog log =new HLog(new StatisticsUtil());
	
	/**
	 * Fills upStatistics from one function-data row for uid and returns true, or returns false
	 * without touching upStatistics when no matching row exists.
	 */
	public static boolean initStatisticsParam( Context context, XMLRequestBodyers.UploadStatistics upStatistics,String uid){
		
		//功能数据
		int hmain_photo = 0;
		int start_discuss = 0;
		int vote = 0;
		int _image = 0;
		int take_photo = 0;
		int voice = 0;
		int draw = 0;
		int sync = 0;
		int message = 0;
		int search = 0;
		int lomo = 0;
		int sms_invite = 0;
		int head_icon = 0;
		int new_group = 0;
		int selected_group = 0;
		int build_group = 0;
		int rmd_app =0;
		int add_group_main = 0;
		int add_group_info = 0;
		int exit = 0;
		int email_invite = 0;

		
		Cursor c=null;
		try{
			// The filter compares with today's midnight, so only rows from earlier days match. No
			// sort order is given, and moveToNext on a fresh cursor reads just the first row the
			// provider returns. If the query or a column lookup throws, the exception is printed,
			// counters not yet read stay 0, and the method still fills upStatistics and returns
			// true.
			c=context.getContentResolver().query(GroupSContentProvider.URI_FUNCTION_DATA, null, "uid=? and time <? ", new String[]{uid,String.valueOf(getTimeMills())}, null);
			if(c.moveToNext()){
				hmain_photo = c.getInt(c.getColumnIndex("hmain_photo"));
				start_discuss = c.getInt(c.getColumnIndex("start_discuss"));
				vote = c.getInt(c.getColumnIndex("vote"));
				_image = c.getInt(c.getColumnIndex("_image"));
				take_photo = c.getInt(c.getColumnIndex("take_photo"));
				voice =  c.getInt(c.getColumnIndex("voice"));
				draw = c.getInt(c.getColumnIndex("draw"));
				sync = c.getInt(c.getColumnIndex("sync"));
				message = c.getInt(c.getColumnIndex("message"));
				search = c.getInt(c.getColumnIndex("search"));
				email_invite = c.getInt(c.getColumnIndex("email_invite"));
				lomo = c.getInt(c.getColumnIndex("lomo"));
				head_icon = c.getInt(c.getColumnIndex("head_icon"));
				new_group = c.getInt(c.getColumnIndex("new_group"));
				selected_group = c.getInt(c.getColumnIndex("selected_group"));
				build_group = c.getInt(c.getColumnIndex("build_group"));
				rmd_app = c.getInt(c.getColumnIndex("rmd_app"));
				add_group_main = c.getInt(c.getColumnIndex("add_group_main"));
				add_group_info = c.getInt(c.getColumnIndex("add_group_info"));
				exit = c.getInt(c.getColumnIndex("exit"));
				sms_invite = c.getInt(c.getColumnIndex("sms_invite"));
				log.d(String.valueOf(hmain_photo));
			}else{
				return false;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null)
				c.close();
		}

		// sms_invite fills both t11 and t22, and t15, t23 and t24 are always sent as 0.
		upStatistics.t1=hmain_photo;                       //主菜单下（启动和功能键）
		upStatistics.t2=start_discuss;	                     //2发起话题，合并群组
		upStatistics.t3=vote;	                             //3话题里面发起投票
		upStatistics.t4=_image;	                             //4话题里面发送图片或图库中选择图片
		upStatistics.t5=take_photo;	                         //5话题里面拍照片
		upStatistics.t6=voice;   	   	                     //5话题里面的录音
		upStatistics.t7=draw;	                             //5话题里面画图
		upStatistics.t8=sync;	                             //8同步联系人
		upStatistics.t9=message;	                         //9话题总数
		upStatistics.t10=search;	                         //10查询功能使用次数
		upStatistics.t11=sms_invite;	                     //11短信邀请
		upStatistics.t12=lomo;	                             //12lomo（启动次数）
		upStatistics.t13=exit;
		upStatistics.t14=head_icon;	                         //14更换头像
			
		upStatistics.t15=0;	     //15设置提醒时间
		upStatistics.t16=new_group;	             //16新建群组
		upStatistics.t17=selected_group;	     //17选择群组
		upStatistics.t18=build_group;	         //18组建群组
			
		upStatistics.t19=rmd_app;	     //19给应用打标签
		upStatistics.t20=add_group_main;
		upStatistics.t21=add_group_info;	
		upStatistics.t22=sms_invite;	
		upStatistics.t23=0;
		upStatistics.t24=0;	  
		return true;
	}
	
	/**
	 * 功能数据表
	 */
	public static void saveFunctionData(ContentResolver resolver,String uid, String column){
		
		// Writes every one of the 21 counter columns: the one equal to column as 1 and the rest as
		// 0, plus uid and today's midnight as time. For example, "vote" gives vote=1 and twenty
		// zeros. A name matching no counter gives an all-zero row. A null column throws inside the
		// try, so nothing is inserted.
		try {
			ContentValues cv = new ContentValues();
			
			if(column.equals("add_group_info")){
				save(cv,column,1);
			}else{
				save(cv,"add_group_info",0);
			}
			if(column.equals("add_group_main")){
				save(cv,column,1);
			}else{
				save(cv,"add_group_main",0);
			}
			if(column.equals("build_group")){
				save(cv,column,1);
			}else{
				save(cv,"build_group",0);
			}
			if(column.equals("draw")){
				save(cv,column,1);
			}else{
				save(cv,"draw",0);
			}
			if(column.equals("email_invite")){
				save(cv,column,1);
			}else{
				save(cv,"email_invite",0);
			}
			if(column.equals("head_icon")){
				save(cv,column,1);
			}else{
				save(cv,"head_icon",0);
			}
			if(column.equals("hmain_photo")){
				save(cv,column,1);
			}else{
				save(cv,"hmain_photo",0);
			}
			if(column.equals("start_discuss")){
				save(cv,column,1);
			}else{
				save(cv,"start_discuss",0);
			}
			if(column.equals("_image")){
				save(cv,column,1);
			}else{
				save(cv,"_image",0);
			}
			if(column.equals("lomo")){
				save(cv,column,1);
			}else{
				save(cv,"lomo",0);
			}
			
			if(column.equals("message")){
				save(cv,column,1);
			}else{
				save(cv,"message",0);
			}
			if(column.equals("rmd_app")){
				save(cv,column,1);
			}else{
				save(cv,"rmd_app",0);
			}
			if(column.equals("search")){
				save(cv,column,1);
			}else{
				save(cv,"search",0);
			}
			if(column.equals("selected_group")){
				save(cv,column,1);
			}else{
				save(cv,"selected_group",0);
			}
			if(column.equals("sms_invite")){
				save(cv,column,1);
			}else{
				save(cv,"sms_invite",0);
			}
			if(column.equals("new_group")){
				save(cv,column,1);
			}else{
				save(cv,"new_group",0);
			}
			if(column.equals("sync")){
				save(cv,column,1);
			}else{
				save(cv,"sync",0);
			}
			if(column.equals("take_photo")){
				save(cv,column,1);
			}else{
				save(cv,"take_photo",0);
			}
			
			cv.put("time", getTimeMills());
			cv.put("uid", uid);
			if(column.equals("voice")){
				save(cv,column,1);
			}else{
				save(cv,"voice",0);
			}
			if(column.equals("exit")){
				save(cv,column,1);
			}else{
				save(cv,"exit",0);
			}
			if(column.equals("vote")){
				save(cv,column,1);
			}else{
				save(cv,"vote",0);
			}
			resolver.insert(GroupSContentProvider.URI_FUNCTION_DATA, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static void save(ContentValues cv, String column, int i){
		cv.put(column, i);	
	}
	
	/**
	 * Returns epoch milliseconds for 00:00:00.000 today in the default time zone. For example, a
	 * call at 15:42:10.123 returns the midnight that began that date, so every call on the same
	 * local day yields the same day key.
	 */
	public static long getTimeMills(){
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 00);
		cal.set(Calendar.MINUTE, 00);
		cal.set(Calendar.MILLISECOND,00);
		return cal.getTimeInMillis();
	}
	
	/**
	 * True when at least one row has exactly this time and data.uid. False when none does or the
	 * query throws, for instance on a null data or cursor. The descending sort does not affect the
	 * result.
	 */
	public static boolean getFunctionData(ContentResolver resolver,long time,LoginData data){
		boolean t = true;
		Cursor c = null;
		try {
			c = resolver.query(GroupSContentProvider.URI_FUNCTION_DATA, null, "time=? and uid =?", new String[]{String.valueOf(time),data.uid}, "time desc");
			if(c.moveToFirst()){
				t = true;
			}else{
				t = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			t = false;
		}finally{
			if(c!=null)
				c.close();
		}
		
		return t;
	}
	
	/**
	 * 保存基本数据
	 */
	public static void saveBasicData(ContentResolver resolver, LoginData data, Activity context){
			// Inserts the row only when getBasicData finds none for data.uid, so later calls keep
			// the first stored values. Network and resolution are read before that check, so a
			// failure there also prevents the insert. Exceptions are printed and logged rather
			// than thrown.
			try {
				log.d("存储埋点统计(基本数据)");
				ContentValues contentValues=new ContentValues();
				String netString=Hutils.getNetString(context);
				String pixels = getPixels(context);
				boolean haveBasicData=getBasicData(resolver,data);
				
				if(!haveBasicData){
					TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					String providerName = Hutils.getProviderName(telephonyManager, context);
					contentValues.put("network",netString);
					contentValues.put("operators",providerName);
					contentValues.put("resolution", pixels);
					contentValues.put("uid", data.uid);
					resolver.insert(GroupSContentProvider.URI_BASIC_DATA, contentValues);
					
					log.d("netString="+netString+"providerName="+providerName +"resolution="+pixels+"uid="+data.uid);
					log.d("存储埋点统计(基本数据)OK!!!");
				}
				
		   } catch (Exception e) {
			 e.printStackTrace();
			 log.d("Error 埋点统计:"+e.getMessage());
			}
	}
	
	/**
	 * 获取基本数据
	 */
	public static boolean getBasicData(ContentResolver r, LoginData data) {
		// True after logging the stored fields when a row exists for data.uid. False when none
		// exists or the query throws. The cursor is closed in finally even on the early return.
		Cursor c=null;
		try {
			c=r.query(GroupSContentProvider.URI_BASIC_DATA, null, "uid=?", new String[]{data.uid}, null);
			if (c.moveToFirst()) {
				String uid = 	c.getString(c.getColumnIndex("uid"));
				String operators = c.getString(c.getColumnIndex("operators"));
				String network = 	c.getString(c.getColumnIndex("network"));
				String resolution = 	c.getString(c.getColumnIndex("resolution"));
				log.d("uid="+uid+",operators="+operators+",network="+network+",resolution="+resolution);
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(c!=null)
				c.close();
		}

		return false;

	}
	
	/**
	 * 初始化UploadActivate参数
	 */
	public static void initActivateStatistics(XMLRequestBodyers.UploadStatistics upStatistics) {
		// Uses only static Build constants, so no Context is needed and the values are the same on
		// every call.
		upStatistics.imei=Build.ID;
		upStatistics.imsi=Build.MODEL;
		upStatistics.osver=Build.VERSION.RELEASE;
	}
	/**
	 * 获取手机分辨率
	 */
	public static String getPixels(Activity context){
		DisplayMetrics dm=new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Formats the default display's metrics as width*height in pixels, for example 1080*1920.
		return new StringBuilder(String.valueOf(dm.widthPixels)).append("*").append(dm.heightPixels).toString();
	}
	
	/**
	 * 是否提醒进行问卷调查
	 */
	public static boolean next(Context context){
		// Returns false only when "iscallback" holds true_<day key> and that key equals today's
		// getTimeMills. Otherwise, including an absent preference or a key from an earlier day, it
		// returns true. A non-empty stored value must contain an underscore, or str[1] throws here
		// uncaught.
		boolean f=true;
		//当天不用派填写问卷
		String iscallback=context.getSharedPreferences("config", 0).getString("iscallback", "");
		if(!Tools.isEmpty(iscallback)){
			String[] str=iscallback.split("_");
			String currenTime=str[1];
			String istrue=str[0];
			String date=String.valueOf(getTimeMills());
			if("true".equals(istrue)&&currenTime.equals(date)){
				f=false;
			}
		}
		return f;
	}
	/**
	 * 是否继续调查
	 */
	public static boolean isContinue(Activity context){
		// Reads "iscallback2" from the same "config" preferences, giving false when it was never
		// written.
		return context.getSharedPreferences("config", 0).getBoolean("iscallback2", false);
	}
}
