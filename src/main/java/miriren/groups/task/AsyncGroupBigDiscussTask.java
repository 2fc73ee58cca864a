/*
 * Downloads an image for a discussion, saves it through Hutils, and reports the outcome to an
 * HDDialog. It calls error() when no path comes back and hit() otherwise.
 */
package miriren.groups.task;

import android.content.Context;
import android.os.AsyncTask;

import miriren.groups.util.HDDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;

import java.io.InputStream;

/****
 * 异步下载大图
 * 
 * */
public class AsyncGroupBigDiscussTask extends AsyncTask<String, String, String> {

	private Context mContext;
	private HDDialog dialog;
	private String imgUrl;
	private Hutils hutils;
    private boolean isBigPic=false;
	public AsyncGroupBigDiscussTask(Context context, HDDialog dialog,String url,int topic_type) {
		mContext = context;
		hutils = new Hutils(mContext);
		// A topic_type above 1 keys the request as "<type>_1_<url>_0" and saves it as a big
		// picture. Otherwise the key is "1_0_<url>_0".
		if (topic_type>1) {
			imgUrl = topic_type+"_1_" + url + "_0";
			isBigPic=true;
		}else {
			imgUrl = "1_0_" + url + "_0";
		}
		
		this.dialog = dialog;
	}

	public void doExecute(){
		execute();
	}
	
	/*
	 *
	 * 需要处理的业务
	 */
	@Override
	protected String doInBackground(String... params) {
		String filePath = "";
		try {
			// str[2] is the url when the url has no underscore, so "3_1_abc_0" is saved as
			// abc.jpg.
			String[] str = imgUrl.split("_");
			InputStream inputStream = hutils.downIcon(imgUrl);
			if (isBigPic) {
				hutils.writeMapsFile(inputStream,str[2] + ".jpg");
				
			}else {
				hutils.writeMapsIconFile(inputStream,str[2] + ".jpg");
			}
			
			// Returning the non-empty key marks success, while an exception leaves "".
			filePath = imgUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filePath;
	}

	/*
	 * UI处理
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (Tools.isEmpty(result)) {
			dialog.error();
		} else {
			dialog.hit();
		}
	}

}
