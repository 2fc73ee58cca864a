/*
 * Shows one discussion picture full screen in a zoomable view and lets the user save it to the
 * gallery folder. onCreate looks for the picture as a cached JPEG named after the "image" extra.
 * If it is there, it is decoded at once. If not, a placeholder is shown and an
 * AsyncGroupBigDiscussTask is started. That task reports back through the HDDialog field, whose
 * hit() reloads the cache file into mBitmap and the view. mBitmap is the state shared by the
 * loading path, the save button and setBitmap.
 */
package miriren.groups.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import miriren.groups.R;
import miriren.groups.task.AsyncGroupBigDiscussTask;
import miriren.groups.ui.ImageTouchView;
import miriren.groups.ui.TouchView;
import miriren.groups.util.HDDialog;
import miriren.groups.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoACT extends BaseACT {
	private Bitmap mBitmap;
	private String discussImg;
	private File discussFile;
	private ImageView view;
	private TouchView touchView;
	private ImageTouchView imageTouchView;
	/**
	 * Static, so every instance shares the last measured screen size; both values are passed to
	 * the touch view as its display bounds.
	 */
	private static int imgDisplayW;
	private static int imgDisplayH;
	private LinearLayout photoLayout;
	private Button btn_save;

	public ProgressDialog progress;

	/**
	 * Callback for the download task. Both outcomes dismiss the progress dialog before doing
	 * anything else.
	 */
	private HDDialog dialog = new HDDialog() {

		@Override
		public void hit() {
			dismissProgress();
			discussFile = new File("/sdcard/DCIM/Camera/.big", discussImg + ".jpg");
			// If the file is still missing or empty after the task, mBitmap keeps the placeholder
			// decoded in onCreate and that is shown again.
			if (discussFile.exists() && discussFile.length() > 0) {
				mBitmap = BitmapFactory.decodeFile(discussFile.toString());
			}
			view.setImageBitmap(mBitmap);
		}

		@Override
		public void error() {
			dismissProgress();
			showToast(R.string.net_error);
		}

	};

	@Override
	protected void doResume() throws Exception {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imgDisplayW = getWindowManager().getDefaultDisplay().getWidth();
		imgDisplayH = getWindowManager().getDefaultDisplay().getHeight();
		Intent intent = getIntent();
		discussImg = intent.getExtras().getString("image");
		log.d("discussImg:" + discussImg);
		discussFile = new File("/sdcard/DCIM/Camera/.big", discussImg + ".jpg");
		if (discussFile.exists() && discussFile.length() > 0) {
			mBitmap = BitmapFactory.decodeFile(discussFile.toString());
		} else {
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_nodisplay);
			// The progress dialog is kept in a field so that dismissProgress, onDestroy and the
			// key listener can close it.
			progress = dialogUtils.showProgress(R.string.loading_pic);
			progress.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Any key event reaching the dialog finishes the activity; the back key also
					// dismisses the dialog first.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						dismissProgress();
					}
					PhotoACT.this.finish();
					return false;
				}
			});
			new AsyncGroupBigDiscussTask(instance, dialog, discussImg, 5).doExecute();
		}
		if (Tools.isEmpty(discussImg)) {
			finish();
		} else {
			photoLayout = (LinearLayout) this.findViewById(R.id.photo_layout);
			final String sdkVersion = android.os.Build.VERSION.SDK;
			// Build.VERSION.SDK is a string, so it is parsed before comparing; API level 7 and
			// above get TouchView, older ones ImageTouchView, and both are used through the
			// ImageView field.
			if (Integer.valueOf(sdkVersion) >= 7) {
				touchView = new TouchView(this, imgDisplayW, imgDisplayH);
				view = touchView;
			} else {
				imageTouchView = new ImageTouchView(this, imgDisplayW, imgDisplayH);
				view = imageTouchView;
			}

			// The last constructor argument is the layout weight, letting the picture take the
			// space left beside the save button.
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 17));
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			photoLayout.addView(view);
			view.setImageBitmap(mBitmap);
			btn_save = (Button) this.findViewById(R.id.save_btn);
			btn_save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					saveImage();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgress();
		// Detaching the drawable's callback and clearing the image stops the view from holding the
		// bitmap after the activity is gone.
		if (view != null && view.getDrawable() != null) {
			view.getDrawable().setCallback(null);
			view.setImageDrawable(null);
		}
		progress = null;
		System.gc();
	}

	@Override
	public void dismissProgress() {
		if (progress != null) {
			progress.dismiss();
		}
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}

	/**
	 * Offers Save and Cancel as a list; only index 0 (Save) acts, and Cancel just closes the list.
	 */
	private void initStartDialog() {
		final CharSequence[] items = { getString(R.string.save), getString(R.string.cancel) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					saveImage();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Writes mBitmap as a JPEG at quality 100 into the lianluo folder, using the same name as the
	 * cache file. An existing non-empty file is not overwritten; a toast is shown instead. An
	 * IOException is only logged, so the user sees no success toast.
	 */
	private void saveImage() {
		if (mBitmap != null) {
			File file = new File("/sdcard/DCIM/Camera/lianluo", discussImg + ".jpg");

			File fileDir = new File(file.getParent());
			if (!fileDir.exists())
				fileDir.mkdirs();
			if (file.exists() && file.length() > 0) {
				Toast.makeText(this, R.string.pic_has_saved, Toast.LENGTH_SHORT).show();
			} else {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					// Asks the media scanner to scan the saved file so the picture shows
					// up in the gallery.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
					fos.flush();
					Toast.makeText(this, R.string.pic_saved_succeed, Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}

	@Override
	protected int getLayoutID() {
		return R.layout.photo_activity;
	}

}
