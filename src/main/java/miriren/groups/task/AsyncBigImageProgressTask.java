/*
 * Shows a large image in a dialog view, downloading it once to a file under
 * /sdcard/DCIM/Camera/.big and reusing that file on later calls. doExecute either decodes the
 * existing file on the calling thread or runs the download task. doInBackground streams the
 * response to disk while posting percentages to progressHandler, and onPostExecute then decodes
 * and scales the file. Both paths end by sending showBitmapHandler a Message whose obj is the
 * scaled Bitmap, or null on failure, and that handler shows either the image or the error text.
 */
package miriren.groups.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.util.HDDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/****
 * 异步下载大图
 * */
public class AsyncBigImageProgressTask extends AsyncTask<String, String, Boolean>{

	private Context mContext;
	private String imgUrl;
	private Hutils hutils;
	private ImageView imageView;
	private DisplayMetrics displayMetrics;
	private View setView;
	private HDDialog hdDialog;
	private TextView textView;
	private ProgressBar progressBar;
	private String savePath;
	
	public AsyncBigImageProgressTask(Context context,View setView ,String url,int pic_type,HDDialog dialog){
		mContext = context;
		hutils = new Hutils(mContext);
		hdDialog=dialog;
		// The request key is built as type, "_1_", url, "_0", so pic_type 2 with url "abc" gives
		// "2_1_abc_0". The bare url also names the saved file, here abc.jpg.
		imgUrl = pic_type+"_1_"+url+"_0";
		this.setView=setView;
		imageView=(ImageView) setView.findViewById(R.id.imageView);
		textView=(TextView) setView.findViewById(R.id.percent_tv);
		progressBar=(ProgressBar) setView.findViewById(R.id.load_pb);
		displayMetrics = context.getResources().getDisplayMetrics();
		String path="/sdcard/DCIM/Camera";
		path+="/"+".big"+File.separator+url+".jpg";
		savePath=path;
	}

	public void doExecute(){
		
		File savaFile=new File(savePath);
		// A non-empty cached file skips the network: it is decoded and scaled right here, on the
		// caller's thread, before the message is queued.
		if (savaFile.exists()&&savaFile.length()>0) {
			Message msg=showBitmapHandler.obtainMessage();
			calcuScale(msg);
			showBitmapHandler.sendMessage(msg);
		}else {
			execute();
		}
		
	}
	
	/*
	 *
	 * 需要处理的业务
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		HttpURLConnection connection;
		boolean isfinish = false;
		try {
			// Any exception from the request or the copy leaves isfinish false, so onPostExecute
			// reports the error.
			connection = hutils.downBigPic(imgUrl);
			isfinish=loadImageFromUrl(connection);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isfinish;
	}

	public boolean loadImageFromUrl(HttpURLConnection connection) throws IOException {
		File temFile=new File(savePath);
		// Canonical paths are compared, so a url containing ".." that resolves outside the .big
		// folder is refused and nothing is written.
		if (!isInside(new File("/sdcard/DCIM/Camera", ".big"), temFile)) {
			connection.disconnect();
			return false;
		}
		if(!temFile.getParentFile().exists()){
			temFile.getParentFile().mkdirs();
		}
		
		FileOutputStream fos=null;
		InputStream is=null;
		try {
			
			int length=connection.getContentLength();
			is = connection.getInputStream();
			if (is != null) {
				
		        fos=new FileOutputStream(temFile);
		        int len = 0;
		        byte[] buff = new byte[1024 * 5];

				int temPercent=0;
				float temLen=0;
		        while ((len = is.read(buff)) != -1) {
					fos.write(buff, 0, len);
					temLen+=len;
					// This is the percent of Content-Length written so far: with length 10000, it
					// is 51 after 5120 bytes. A message carrying the percent in its what field is
					// posted 200 ms later, and only when the value has risen.
					int percent= (int) (temLen*100/length);
					if (percent>temPercent) {
						progressHandler.sendEmptyMessageDelayed(percent, 200);
					}
					
					temPercent=percent;
				}
			}
			
			// 没有输入流时fos为null，flush失败后进入下面的catch返回false
	        fos.flush();
	        
			if (fos != null) {
				fos.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			Tools.closeStream(fos);
			Tools.closeStream(is);
			connection.disconnect();
		}
	}
	
	
	private static boolean isInside(File dir, File file) throws IOException {
		// The trailing separator stops a sibling folder such as .bigger from passing as inside
		// .big.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	/*
	 * UI处理
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		Message msg=showBitmapHandler.obtainMessage();
		// progressHandler reads -1 as the finished marker.
		progressHandler.sendEmptyMessage(-1);
		// On failure msg.obj stays null, which showBitmapHandler treats as an error.
		if (result) {
			calcuScale(msg);
		}
		
		showBitmapHandler.sendMessage(msg);
	}
	
	/****
	 * 等比例缩放
	 * */
	private void calcuScale(Message msg) {
		System.gc();// 回收无用对象

		
		float scalZl=0.9f;//缩放系数
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds pass only fills outWidth and outHeight, which choose the target box. The next
		// line decodes the full image without sampling, and a null from it yields a null msg.obj.
		BitmapFactory.decodeFile(savePath, options);
		Bitmap bitmap = BitmapFactory.decodeFile(savePath);
		int width = options.outWidth;
		int height =options.outHeight;
		
		msg.obj=resizeImage(bitmap, (int)(displayMetrics.widthPixels*scalZl), (int)(displayMetrics.heightPixels*scalZl));
		// The target box is 90% of the screen. On a 1080x1920 screen a tall image gets w 972 and h
		// 1728, a square one 972x972, and a wide one w 1728 and h 972.
		if (width < height) {
			msg.obj=resizeImage(bitmap, (int)(displayMetrics.widthPixels*scalZl), (int)(displayMetrics.heightPixels*scalZl));
		} else if (width == height) {
			msg.obj=resizeImage(bitmap, (int)(displayMetrics.widthPixels*scalZl), (int)(displayMetrics.widthPixels*scalZl));
		} else {
			msg.obj=resizeImage(bitmap, (int)(displayMetrics.heightPixels*scalZl), (int)(displayMetrics.widthPixels*scalZl));
		}
		
	}
	
	public Bitmap resizeImage(Bitmap bitmap, int w, int h) {

		Bitmap BitmapOrg = null;
		float scaleWidth = 0;
		float scaleHeight = 0;
		

		if (bitmap == null)
			return null;
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Only one side drives the scale, so the aspect ratio is kept. A 2000x1000 bitmap with w
		// 1728 scales by 0.864 to 1728x864, and a tall one scales by h over its height. Only a
		// square bitmap uses w and h separately.
		if (width > height) {// 横屏
			scaleWidth = ((float) w / width);
			scaleHeight = ((float) w / width);
		} else if (width == height) {// 方屏
			scaleWidth = ((float) w / width);
			scaleHeight = ((float) h / height);
		} else {// 竖屏
			scaleWidth = ((float) h / height);
			scaleHeight = ((float) h / height);
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// The last argument turns on filtering, which smooths the scaled pixels.
		BitmapOrg = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);
		return BitmapOrg;
	}

	
	/**
	 * This field uses the no-argument Handler constructor, so it delivers on the Looper of the
	 * thread that constructs the task. Normally that is the UI thread, where the views may be
	 * touched.
	 */
	Handler progressHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
		
			if (msg.what==-1) {
				textView.setText(R.string.download_success);
			}else {
				
				 textView.setText(msg.what+"%");
				 progressBar.setProgress(msg.what);
				
			}
			
		}
		};
		
	Handler showBitmapHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap=(Bitmap) msg.obj;
	     	if (bitmap!=null) {
	     		// The dialog is told of success before the image is shown and the loadFL container
	     		// is hidden.
	     		hdDialog.hit();
	        	imageView.setVisibility(ImageView.VISIBLE);
			    imageView.setImageBitmap((Bitmap)msg.obj);
			    setView.findViewById(R.id.loadFL).setVisibility(View.GONE);
			}else {
				
				hdDialog.error();
				textView.setText(R.string.bitmap_exception);
				
			}
		}
	};
	
}
