/*
 * Downloads an image from the URL passed to execute, decodes it, saves a copy under
 * /sdcard/DCIM/.Camera0 with the given name, and hands the bitmap to a caller-supplied callback.
 * beforeImageLoad runs in onPreExecute and afterImageLoad in onPostExecute, both on the UI thread.
 */
package miriren.groups.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import miriren.groups.util.GroupUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/****
 * 异步下载图片
 * 
 * */
public class AsyncLoadImageTask extends AsyncTask<String, Void, Bitmap> {

	private String name;
	private LoadImageCallBack mLoadImageCallBack;

	public AsyncLoadImageTask(String name,LoadImageCallBack mLoadImageCallBack) {
		this.name =name;
		this.mLoadImageCallBack=mLoadImageCallBack;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mLoadImageCallBack.beforeImageLoad();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		mLoadImageCallBack.afterImageLoad(result);
		
	}

	/*
	 *
	 * 需要处理的业务
	 */
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap =null;
		try {
			String iconpath = params[0];
			//下载照片
			URL url = new URL(iconpath);
			HttpURLConnection conn;
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Only the connect phase has a 5 second limit; no read timeout is set here.
			conn.setConnectTimeout(5000);
			InputStream is = conn.getInputStream();
			
			bitmap = BitmapFactory.decodeStream(is);
			File saveDir = new File("/sdcard/DCIM/.Camera0");
			File saveFile = new File(saveDir, name);
			// The file is written only when the name resolves inside .Camera0, but the bitmap is
			// returned either way.
			if (bitmap != null && isInside(saveDir, saveFile)) {
				GroupUtil.writeBitmap(bitmap, saveFile);
			}
			
		} catch (Exception e) {
			// Any exception, whether in download, decode or write, makes the callback receive
			// null.
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	private static boolean isInside(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	public interface LoadImageCallBack{
		
		abstract void beforeImageLoad();
		
		
		abstract void afterImageLoad(Bitmap bitmap);
		
	}

}
