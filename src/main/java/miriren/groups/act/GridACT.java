/*
 * Shows device images in a grid and, on a tap, returns the picked image's file path and closes.
 * The image list is loaded once at creation. Mini thumbnails are tried first, and full image paths
 * are read only when that query returns no rows; flag records which source filled mIconPath. The
 * adapter draws each cell from mIconPath, decoding thumbnails directly and shrinking full images.
 * In thumbnail mode a tap maps the thumbnail's stored id back to the full image path before the
 * result is set.
 */
package miriren.groups.act;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import miriren.groups.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a device image from a grid. The chosen image path is returned as the result
 * data with result code 12, a copy is left in the EXTRA_OUTPUT file the caller names, and the
 * screen then closes.
 */
public class GridACT extends Activity {
	/**
	 * Paths drawn in the grid, indexed by grid position: thumbnail files when flag is true, full
	 * image files otherwise.
	 */
	private List<String> mIconPath;
	/**
	 * Filled only in thumbnail mode, in step with mIconPath, with the value looked up as Media._ID
	 * when an item is picked.
	 */
	private List<String> mIconId;
	private boolean flag;
	/**
	 * Pixel size of each grid cell; the image is fitted inside it.
	 */
	private final int width = 100;
	private final int height = 100;
	GridView mGrid;
	/**
	 * Target size used only by decodeBitmap to choose a sample factor.
	 */
	public static final float DISPLAY_WIDTH = 90;
	public static final float DISPLAY_HEIGHT = 90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The lists must be filled before the adapter is set, since getCount reads mIconPath.
		loadIcon();
		setContentView(R.layout.group_grid);
		mGrid = (GridView) findViewById(R.id.myGrid);
		mGrid.setAdapter(new AppsAdapter());
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// A thumbnail path is not the picked image, so that mode first resolves the full
				// path through the id.
				if (flag) {
					setMResult2(index);
				} else {
					setMResult(index);
				}
				finish();
			}
		});
	}

	private void loadIcon() {
		mIconPath = new ArrayList<String>();
		mIconId = new ArrayList<String>();
		flag = loadIcon2();
		if (!flag) {//判断是否支持加载缩略图的方法
			loadIcon1();//不支持
		} 
	}

	private void setMResult(int index) {
		Intent data = new Intent();
		// The copy is written before the result is set; a failed copy is only logged and the path
		// is still returned.
		writeOutput(mIconPath.get(index));
        data.setData(Uri.parse(mIconPath.get(index)));
        this.setResult(12, data);
	}
	
	private void setMResult2(int index) {
		Intent data = new Intent();
		String id = mIconId.get(index);
		// Maps the stored id to the image's DATA path. With several rows the last one wins, and
		// with no row the id string itself goes on to be copied and returned.
		Cursor cursor = this.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media.DATA}, Media._ID+"=?", new String[]{id}, null);
		while(cursor.moveToNext()) {
			id = cursor.getString(0);
		}
		cursor.close();
		writeOutput(id);
        data.setData(Uri.parse(id));
        this.setResult(12, data);
	}

	/** The callers read the pick from the file they name in EXTRA_OUTPUT: a copy goes there. */
	private void writeOutput(String path) {
		// Without EXTRA_OUTPUT nothing is copied.
		Uri out = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (out != null) {
			try {
				InputStream in = new FileInputStream(path);
				OutputStream copy = new FileOutputStream(out.getPath());
				byte[] buf = new byte[8192];
				// read returns -1 at end of stream, which ends the loop; each chunk of up to 8192
				// bytes is written as it is read.
				for (int n; (n = in.read(buf)) > 0;) {
					copy.write(buf, 0, n);
				}
				copy.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadIcon1() {
		String[] projection = { Media.DATA, Media._ID, Media.TITLE,
				Media.DISPLAY_NAME };
		Uri images = Media.EXTERNAL_CONTENT_URI;
		Cursor cur = getContentResolver().query(images, projection, null, null,
				null);
		// Every external image row is listed in query order, and only its DATA path is kept.
		while (cur.moveToNext()) {
			mIconPath.add(cur.getString(0));
		}
		cur.close();
	}

	private boolean loadIcon2() {
		Uri images = Thumbnails.getContentUri("external");
		Cursor cursor = Thumbnails.queryMiniThumbnails(this.getContentResolver(), images, Thumbnails.MINI_KIND, null);
		// Zero thumbnails makes loadIcon fall back to loadIcon1.
		if(cursor.getCount()==0) {
			cursor.close();
			return false;
		}
		while (cursor.moveToNext()) {
			// Column 2 is the id resolved in setMResult2 and column 1 is the thumbnail file; both
			// lists grow together, so one index refers to the same row in each.
			mIconId.add(cursor.getString(2));
			mIconPath.add(cursor.getString(1));
		}
		cursor.close();
		return true;
	}

	public class AppsAdapter extends BaseAdapter {
		BitmapFactory factory = new BitmapFactory();
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                imageView = new ImageView(GridACT.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);//设置图片可以等比例缩放
                imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));//设置图片的显示大小
            } else {
                imageView = (ImageView) convertView;
            }
            String path = mIconPath.get(position);
            // Thumbnails are decoded at full size; full images go through decodeBitmap to be
            // shrunk.
            if(flag) {
            	imageView.setImageBitmap(BitmapFactory.decodeFile(path));
            } else {
            	imageView.setImageBitmap(decodeBitmap(path));
            }
            return imageView;
		}
		@Override
		public final int getCount() {
			return mIconPath.size();
		}
		@Override
		public final Object getItem(int position) {
			return mIconPath.get(position);
		}
		@Override
		public final long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions and the second decodes with the
	 * chosen sample size.
	 */
	private Bitmap decodeBitmap(String path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op); //获取尺寸信息
		int wRatio = (int) Math.ceil(op.outWidth / (float) DISPLAY_WIDTH); //计算宽度比例
		int hRatio = (int) Math.ceil(op.outHeight / (float) DISPLAY_HEIGHT); //计算高度比例
		// Sampling applies only when both sides exceed 90. For example, 1000x600 gives wRatio 12
		// and hRatio 7, so inSampleSize is 12; 200x80 gives hRatio 1, so the image is decoded
		// whole.
		if (wRatio > 1 && hRatio > 1) {
		if (wRatio > hRatio) {
		op.inSampleSize = wRatio;
		} else {
		op.inSampleSize = hRatio;
		}
		}
		op.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, op);
	}
}
