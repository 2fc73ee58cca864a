/*
 * Shows a discussion image in an ImageView, caching it as a file whose folder and name come from
 * the underscore-separated key. doExecute decodes an existing file directly on the caller's
 * thread, or shows a placeholder and runs the task. doInBackground downloads, decodes and writes
 * the bitmap, and onPostExecute decodes the written file with setBitmap. calcuInSize both resizes
 * the view's layout params and picks the sample size, so the view and the decode stay in step.
 */
package miriren.groups.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import miriren.groups.R;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.Hutils;
import miriren.groups.util.ImgProccess;
import miriren.groups.util.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/****
 * 异步下载发现圈图片
 * */
public class AsyncGroupDiscusTask extends AsyncTask<String, String, String> {

	private Context mContext;
	private ImageView discussImg;
	private String imgUrl;
	private Hutils hutils;
	private ImgProccess imgProccess;

	public AsyncGroupDiscusTask(Context context, String url, ImageView img) {
		mContext = context;
		imgUrl = url;
		discussImg = img;
		hutils = new Hutils(mContext);
		imgProccess=new ImgProccess();
	}

	public void doExecute(){
		String[] str = imgUrl.split("_");
		// The key needs at least four parts. For "a_b_pic_5" the file is
		// /sdcard/DCIM/.Camera5/pic.
		if (str != null && str.length > 3) {
			File file = new File("/sdcard/DCIM/.Camera" + str[3] + "/"
					+ str[2]);
			if (file.exists()) {
				try {
					setBitmap("/sdcard/DCIM/.Camera" + str[3] + "/"+ str[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {
				discussImg.setImageResource(R.drawable.default_nodisplay);
				execute();
			}
		} else {
			discussImg.setImageResource(R.drawable.default_nodisplay);
			execute();
		}
		
	}
	
	/*
	 *
	 * 需要处理的业务
	 */
	@Override
	protected String doInBackground(String... params) {
		String filePath = "";
		try {
			String[] str = imgUrl.split("_");
			InputStream inputStream = hutils.downIcon(imgUrl);
		    Bitmap bitmap =imgProccess.optionBitmap(inputStream, mContext);
			// A key with fewer than four parts throws here, and the catch returns an empty path.
			filePath  = "/sdcard/DCIM/.Camera" + str[3] + "/" + str[2];
			File baseDir = new File("/sdcard/DCIM/.Camera" + str[3]);
			// The folder built from str[3] and the file built from str[2] must both resolve,
			// canonically, inside their parents. Otherwise nothing is written and nothing is
			// shown.
			if (!isInside(new File("/sdcard/DCIM"), baseDir)
					|| !isInside(baseDir, new File(filePath))) {
				return "";
			}
			// The path is returned even when decoding gave null, so onPostExecute still tries
			// whatever file sits at that path.
			if (bitmap != null) {
				GroupUtil.writeBitmap(bitmap,new File(filePath));
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			filePath = "";
		}
		return filePath;
	}

	private static boolean isInside(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/*
	 * UI处理
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!Tools.isEmpty(result)) {
			setBitmap(result);
		}
	}

	private void setBitmap(String result) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 注意这一部以及以下代码，好处是可以只加载图片的参数信息，使用的内存不多，又可以在后面设置一些加载的参数
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(result, options); // 读取图像现在处于options中

			options.inJustDecodeBounds = false;
			
			calcuInSize(options);
			Bitmap bitmap = BitmapFactory.decodeFile(result,
					options);
			if (bitmap == null) {
				byte[] bytes = hutils.readFile(result);
				bitmap=imgProccess.getPicFromBytes(bytes,options);
			}
			discussImg.setImageBitmap(bitmap);
			
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void calcuInSize(BitmapFactory.Options options){
       // These calculations work on half the image's size.
       int width = options.outWidth / 2;
       int height = options.outHeight/ 2;
		ViewGroup.LayoutParams param = discussImg.getLayoutParams();
		double  max_width = mContext.getResources()
				.getDisplayMetrics().widthPixels;
		double  self_width = max_width * 0.8;
		// For tall images the factor is half-height over screen width, and for others it is
		// half-width over 80% of screen width. The factor is never below 1. A 4000x3000 image on a
		// 1080 screen becomes 864x648.
		if (width < height) {
			//竖屏且高度大于宽度
			double zoomSize=height/max_width;
			if (zoomSize<1) {
				zoomSize=1.0;
			}
			param.width = (int) (width/zoomSize);
			param.height = (int) (height/zoomSize);
			
		} else {
			
			double zoomSize=width/self_width;
			if (zoomSize<1) {
				zoomSize=1.0;
			}
			param.width = (int) (width/zoomSize);
			param.height = (int) (height/zoomSize);
		}
		
		// The sample size is the larger of the integer ratios between the full image and the view,
		// and for 4000x3000 in 864x648 both are 4. A view dimension of 0 throws
		// ArithmeticException, which setBitmap catches.
		int heightRawSize= options.outHeight / param.height;
		int widthRawSize= options.outWidth / param.width;
		int raw=0;
		if (heightRawSize>widthRawSize) {
			raw=heightRawSize;
		}else {
			raw=widthRawSize;
		}
		
		
		raw = raw > 0 ? raw : 1;
		
		options.inSampleSize =raw;//设置采样，自动计算后得出显示高、宽的1/raw
	
		
	}
}
