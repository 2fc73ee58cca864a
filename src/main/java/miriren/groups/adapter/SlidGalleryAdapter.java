/*
 * Feeds cover images to a Gallery, one CPCover per item. For each position it builds a cache key
 * from the cover's cns and looks it up in the cache from GDUtils. On a miss it tries to decode a
 * jpg named after cns from a fixed local directory and stores the result under the same key. If no
 * bitmap turns up, the AsyncImageView gets the key as its URL to load.
 */
package miriren.groups.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import miriren.groups.R;
import miriren.groups.image.ImageCache;
import miriren.groups.po.CPCover;
import miriren.groups.util.GDUtils;
import miriren.groups.util.HLog;
import miriren.groups.widget.AsyncImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class SlidGalleryAdapter extends BaseAdapter {

	public ArrayList<CPCover> covers;
	private Context context;	
	private ImageCache imageCache;
	private LayoutInflater inflater;
	private HLog log;


	public SlidGalleryAdapter(Context context,ArrayList<CPCover> covers,
			Gallery currGallery) {
		super();
		this.context=context;
		this.covers=covers;
		log = new HLog(this);
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCache = new ImageCache(context);


	}

	@Override
	public int getCount() {
		return covers.size();
	}

	@Override
	public Object getItem(int position) {
		return covers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHold{
		AsyncImageView async_image;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Wraps the position onto the cover list: with 4 covers, position 9 shows cover 1.
		int p = (position)%covers.size();
		CPCover c = covers.get(p);
		String URL = c.cns;
		ViewHold viewHold;
		if (convertView == null) {
			viewHold=new ViewHold();
			convertView = inflater.inflate(R.layout.gallery_image, null);
			viewHold.async_image = (AsyncImageView)convertView.findViewById(R.id.async_image);
			convertView.setTag(viewHold);
		} else {
			viewHold=(ViewHold)convertView.getTag();
		}
		String url = "7_1_"+URL+"_0";
		Bitmap bitmap = GDUtils.getImageCache(context).get(url);
		if (bitmap == null){
			// fall back to a locally stored large copy of the cover
			try {

				InputStream inputStream = new FileInputStream("/sdcard/DCIM/Camera/.big/" + URL + ".jpg");
				// Only files reporting more than one readable byte are decoded. A missing file
				// throws and is silently ignored, leaving bitmap null so setUrl is used.
				if (inputStream.available() > 1) {
					bitmap = BitmapFactory.decodeStream(inputStream, null, null);
					GDUtils.getImageCache(context).put(url, bitmap);
				}
			} catch (Exception e){

			}
		}
		viewHold.async_image.IsSetParams(true);
		viewHold.async_image.IsWidth(true);
		if (bitmap != null){
			viewHold.async_image.setImageBitmap(bitmap);
		} else {
			viewHold.async_image.setUrl(url);
		}

		return convertView;
	}




}
