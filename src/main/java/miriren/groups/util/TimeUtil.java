/*
 * Converts date strings to day differences or epoch milliseconds using default time zone formats.
 */
package miriren.groups.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	
	
	/*计算两天的相差天数*/
	public int getBeforeToCurrentDay(String beforDay) {

			// Returns whole days from today to beforDay, positive for a later date, for example 3
			// when it is three days ahead. Empty input gives 7, and an unparsable date gives -1.
			if(Tools.isEmpty(beforDay))
				return 7;
			
		   int num=-1;
		   SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		   try {
			Date date = myFormatter.parse(beforDay);
			Date mydate = myFormatter.parse(getNowTime());
			long day = (date.getTime() - mydate.getTime())
					/ (24 * 60 * 60 * 1000);
			num=(int) day;
		   } catch (Exception e) {
			return num;
		   }
		   return num;
	}
	
	/*
	 * 获取该时间离1970年1月1日0时0分0秒的
	 * 时间间隔，单位为毫秒
	 * */
	public static long getCurrentSecond(String oldDate){
		// Parses yyyy-MM-dd HH:mm in the default zone to epoch milliseconds, or returns -1 when
		// parsing fails.
		long secondTime=-1;
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		   try {
			Date date = myFormatter.parse(oldDate);
			secondTime = date.getTime();
			
		   } catch (Exception e) {
			  
		   }
		   return secondTime;
	}
	
	public String getNowTime(){
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//可以方便地修改日期格式
		String nowtime = dateFormat.format(now);
		return nowtime;
	}
	
}
