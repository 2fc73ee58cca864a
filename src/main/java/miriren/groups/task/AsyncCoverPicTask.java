/*
 * Loads a cover image into an ImageView, trying a memory cache first, then a PNG file under
 * /sdcard/DCIM/Camera/.big, and only then a network request. onExcute starts the lookup. When the
 * file is missing, an anonymous AsyncTask posts a request and writes the reply to that file, after
 * which showImg decodes, resizes, caches and displays it. The file path string is the cache key,
 * so the same name maps to one cache entry.
 */
package miriren.groups.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import miriren.groups.R;
import miriren.groups.image.ImageCache;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.util.Hutils;
import miriren.groups.util.ImgProccess;
import miriren.groups.util.Tools;

import java.io.File;

/**
 * @desc 异步下载海报
 * */
public class AsyncCoverPicTask {
	private File photoFile=null;
	private ImageView imageView;
	private String name;
	private Hutils hutils;
	private Context context;
	private DisplayMetrics dm;
	/**
	 * This is the target height in pixels for the resize and the value sent as the h1 request
	 * field.
	 */
	private int reqWidth=240;
	private ImageCache imageCache;
	
	public AsyncCoverPicTask(Context c,String url,ImageView imageView,ImageCache imageCache){
		this.context=c;
		this.name=url;
		this.imageView=imageView;
		hutils=new Hutils(context);
		dm=context.getResources().getDisplayMetrics();
		this.imageCache=imageCache;
	}
	
	public void onExcute(){
		reqPhotoPic(name);
	}
	
	/**
	 * 取照片，手机里面的，或解码后保存
	 * 
	 * @param name
	 */
	private void reqPhotoPic(final String name) {
		// 重新赋值
		if (!Tools.isEmpty(name)) {
			
		
		photoFile = null;
		String chname; //截取照名片名字
		// Only the part after the last slash is kept, so "a/b/c" is saved as c.png. A name whose
		// only slash is at index 0 is kept whole.
		if (name.lastIndexOf("/") > 0) {
			chname = name.substring(name.lastIndexOf("/") + 1);
		} else {
			chname = name;
		}
		
			photoFile = new File("/sdcard/DCIM/Camera"+"/"+".big", chname+".png");
			if (photoFile.exists() && photoFile.length() > 0) {
				showImg();
			} else {
				// The placeholder is shown while the download runs and stays if the download
				// fails.
				imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.cp_cov));
				new AsyncTask<Void, Void, Boolean>(){
				@Override
				protected Boolean doInBackground(Void... params) {
					
					try {
						XMLRequestBodyers.DownIconXML downc=new XMLRequestBodyers.DownIconXML(context);
						downc.n=name;
						// The requested size is the full screen width by reqWidth.
						downc.w1=(dm.widthPixels)+"";
						downc.h1=(reqWidth)+"";
						
						java.io.InputStream ret=hutils.post(Hutils.getDataCreator(context).getLoginDataInstance().
								getUrl_pic(), downc.toCoverXml());
						
						// The reply stream is written to the same file that showImg reads on
						// success.
						hutils.writeFile2(ret, photoFile);
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return false;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					
					if (result) {
						showImg();
					}
					
				}
				}.execute();
				
			}
		}
	}
	
	
	private void showImg(){
		Bitmap bitmap=null;
	    try {
	    	// A cache hit skips decoding and resizing entirely.
	    	bitmap=imageCache.get(photoFile.toString());
	    	if (bitmap==null) {
	    		bitmap =getBitmapFromFile(photoFile.toString());
				ImgProccess imageUtil = new ImgProccess();
				bitmap=imageUtil.resizeImage(bitmap, dm.widthPixels,reqWidth);
				imageCache.put(photoFile.toString(), bitmap);
			}
			ViewGroup.LayoutParams param = imageView.getLayoutParams();
			// The view is sized to the resized bitmap. If the view has no layout params or bitmap
			// is null, this throws and the catch below takes over.
			param.height = bitmap.getHeight();
			param.width= bitmap.getWidth();
	    	
	    	
	    	
		} catch (Exception e1) {
			try {
				// As a fallback, new layout params are built from the bitmap. A null bitmap throws
				// again, and the method returns without touching the image.
				ViewGroup.LayoutParams param =new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
				imageView.setLayoutParams(param);
			} catch (Exception e) {
				return;
			}
		}
	    
	    //如果没有异常，显示图片
	    try {
	    	// Clears any background so that only the bitmap shows.
	    	imageView.setBackgroundDrawable(null);
			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
		}
	    
		
		
	}
	

	private Bitmap getBitmapFromFile(String result) {
		Bitmap bitmap = null;
		try {
			System.gc();// 回收无用对象
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 注意这一部以及以下代码，好处是可以只加载图片的参数信息，使用的内存不多.可以有效的防止OOM异常，但是加载后的图片显示质量就不是特别好
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(result, options); // 读取图像现在处于options中
			options.inJustDecodeBounds = false;
			calcuInSize(options);//计算缩放因子

			bitmap = BitmapFactory.decodeFile(result, options);
			// If sampled decoding gives null, the raw bytes are read and handed to ImgProccess
			// with the same options.
			if (bitmap == null) {// 设置图片的显示质量
				byte[] bytes = hutils.readFile(result);
				ImgProccess loader = new ImgProccess();
				bitmap = loader.getPicFromBytes(bytes,
						options);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	private void calcuInSize(BitmapFactory.Options options){
		int max_width = context.getResources()
				.getDisplayMetrics().widthPixels;
		
		// The sample size is the integer ratio of image width to screen width, at least 1. A
		// 2160-wide image on a 1080 screen decodes at half size, and a 1500-wide one at full size.
		int heightRawSize = options.outWidth / max_width;//得到采样率
		heightRawSize = heightRawSize > 1 ? heightRawSize : 1;

		options.inSampleSize = heightRawSize;// 设置采样率,此值会影响显示质量，越大越差，但是可以有效的防止OOM异常
		
	}
}
