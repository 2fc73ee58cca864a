/*
 * Sends SMS text through the platform's default SmsManager, either split by hand for several
 * recipients or divided by the platform for one.
 */
package miriren.groups.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class TelephonyMng {
	
	/**
	 * Sends message to each non-empty address in a comma-separated list as consecutive pieces of
	 * at most 70 characters, with no sent or delivery callbacks.
	 */
	public static void sendSMS(String address, String message) {

		// 当短信发送的内容过多的时候，一条短信是发不完的，系统会分成多条短信发送
		String[] aaressArray=address.split(",");
		SmsManager sms = SmsManager.getDefault();
		
		for(int sum= 0;sum<aaressArray.length;sum++)
		{
			// 根据短信内容的长度进行分层，moreSMS中是没一条短信的内容
			for (int i = 0; i <= message.length() / 70; i++) {
				String moreSMS = "";
				if (i == (message.length() / 70)) {
					moreSMS = message.substring(((i) * 70), message.length());
				} else {
					moreSMS = message.substring(((i) * 70), ((i + 1) * 70));
				}
				if(aaressArray[sum]!=null&&!aaressArray[sum].equals("")&&moreSMS.length()>0)
				{
					sms.sendTextMessage(aaressArray[sum], null, moreSMS, null, null);
				} 
			}

		}
	}
	
	/*
	 * 发送短信
	 * */
	public static void sendSMSOne(String address, String message,Context context) {

		String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		Intent sentIntent = new Intent(SENT_SMS_ACTION); 
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
		SmsManager sms = SmsManager.getDefault();

		ArrayList<String> messageArray = sms.divideMessage(message);
		ArrayList<PendingIntent> sentIntents = new  ArrayList<PendingIntent>();
		for(int i=0;i<messageArray.size();i++){
			// Each part gets the same PendingIntent, so a receiver for SENT_SMS_ACTION gets one
			// broadcast per part.
			sentIntents.add(sentPI);
		}
		sms.sendMultipartTextMessage(address, null, messageArray, sentIntents, null);
	}
}
