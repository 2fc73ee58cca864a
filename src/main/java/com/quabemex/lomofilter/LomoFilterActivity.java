/*
 * Shows a photo, previews a set of lomo-style filters on it, and returns the chosen result to the
 * calling screen. onCreate binds the views and click listeners. onResume first installs the scroll
 * view's focus listener, which loads the red, fresh and silence overlays, and calls it directly;
 * initBitmap then decodes the photo, loads the remaining overlays and draws a rounded filtered
 * thumbnail on each of the 15 buttons through putBtn. A tap on a button maps it to an index from 0
 * to 14, and setLomoType renders that index. Indexes 0 to 13 go through the native processImage;
 * 14 shows the unfiltered copy. OK saves JPEGs and fills the static FilterResult, close clears it,
 * and a Handler shows and dismisses the loading dialog.
 */
package com.quabemex.lomofilter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LomoFilterActivity extends Activity implements View.OnClickListener
{
	private final static String tag = "LomoFilterActivity";
	private ProgressDialog progressDialog;
	/**
	 * Bitmap currently shown in imageView after setLomoType; putBtn also uses it as scratch space
	 * and leaves it null, so it stays null until a filter button is tapped.
	 */
	Bitmap filterBitmap = null;
	/**
	 * Decoded source photo, set by readBitMap, initBitmap or setLomoImage; setLomoType always
	 * filters a copy of it, never the bitmap itself.
	 */
	private Bitmap original;
	/**
	 * Static, so the caller can read sourceImg, filterImg, filterName and filterType after this
	 * activity finishes; onCreate, doOk and doClose overwrite all four fields.
	 */
	public static FilterResult result = new FilterResult();
	/**
	 * Markers used by subMNTString to cut a URI or path down to a filesystem path that starts at
	 * /sdcard.
	 */
	public static final String ROOT_MNT = "mnt/";
	public static final String ROOT = "/sdcard";
	// ImageView抠出来的button背景图
	public Bitmap iconBtn, iconZoom;
	// CLassic转换背景
	public Bitmap classicOverlay;
	// LoftMutiply转换背景
	public Bitmap loftMutiply;
	// Ocean转换背景
	public Bitmap oceanOverlay;
	// Ink转换背景
	public Bitmap inkOverlay;
	// Dusk转换背景
	public Bitmap duskOverlay;
	// RedOverlay转换背景
	public Bitmap redOverlay1;
	public Bitmap redOverlay2;
	// FreshOverlay转换背景
	public Bitmap freshOverlay1;
	public Bitmap freshOverlay2;
	// SilenceOverlay转换背景
	public Bitmap silenceOverlay1;
	public Bitmap silenceOverlay2;
	public Bitmap silenceOverlay3;
	private SeekBar seekBar;
	private ImageView bg_view;
	private int bg_width;
	private Bitmap bitmap;
	private TextView label;
	private ImageView imageView;
	RelativeLayout btnLayout;
	// Btn宽高
	int btnX;
	int btnY;
	/**
	 * Corner radius in pixels for the rounded button thumbnails, chosen together with btnX and
	 * btnY by screen width.
	 */
	int zoomInt;
	private int currIndex = 0;
	private int offset = 0;
	/**
	 * Top of the filter strip, read in initBitmap and used by showHideLomo as the start or end of
	 * its slide.
	 */
	private int lomoLayoutY = 0;
	private ImageButton okBtn;
	private ImageButton closeBtn;
	private Button button;
	Button lightButton;
	Button sharpenButton;
	private boolean isBtn = true;

	private HorizontalScrollView mScrollView;// ScrollView Lisent

	/**
	 * Native filter; the caller passes the bitmap to draw into, up to three overlay bitmaps (null
	 * where a filter has none) and a filter index from 0 to 13; its output is read back from the
	 * first argument.
	 */
	public native void processImage(Bitmap bitmap, Bitmap overlay1,
			Bitmap overlay2, Bitmap overlay3, int filterEffect);

	/**
	 * Runs once when the class loads, so the native processImage is bound before any instance can
	 * call it; a missing library fails class initialisation.
	 */
	static
	{
		System.loadLibrary("imageprocessing");
	}

	// 屏幕宽度
	private int screenWidth = 0;
	// 屏幕高度
	private int screenHeight = 0;
	// 界面高度
	private int imageViewHeight = 0;
	// 水平滚动条高度
	private int lomoButtonHeight;

	// 当前选中的filterIndex
	private int currentFilterIndex;

	private int buttonViewID;

	private String filterName;

	private float brightness;

	public Bitmap readBitMap(Uri uri)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel, which is why the size test below multiplies the pixel
		// count by 2.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// ////////get the real width and height of the image;
		opt.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight, so a second
		// stream must be opened for the real decode.
		try
		{
			BitmapFactory.decodeStream(getInputStreamFromUri(this, uri), null,
					opt);

		} catch (FileNotFoundException e)
		{
			Log.e("Exception", e.getMessage(), e);
		}

		// if the image is big enough
		if (opt.outHeight * opt.outWidth * 2 >= 80 * 1000)
		{
			// the sample size represents how the bitmap should be scaled down;
			int sampleSize;
			// Both quotients are int divisions, truncated before widening. Example: a 2000x3000
			// image, imageViewHeight 700 and screenWidth 480 give 3000/700=4 and 2000/480=4, so
			// the max is 4; since the height is over 1600 it doubles to 8.
			double sampleSizeH = opt.outHeight / imageViewHeight;
			double sampleSizeW = opt.outWidth / screenWidth;
			double sampleSizeD = Math.max(sampleSizeH, sampleSizeW);
			// Images over 1600 px in either dimension get twice the reduction; the else-if means
			// the factor doubles only once, even when both sides are large.
			if (opt.outHeight > 1600)
			{
				sampleSizeD = sampleSizeD * 2;
			} else if (opt.outWidth > 1600)
			{
				sampleSizeD = sampleSizeD * 2;
			}
			sampleSize = (int) sampleSizeD;
			opt.inSampleSize = sampleSize;
		}
		// Turns the bounds-only mode off so this decode returns pixels at the chosen inSampleSize;
		// images under 40000 pixels keep the default sampling.
		opt.inJustDecodeBounds = false;
		try
		{
			// If opening the stream fails, original keeps its previous value; initBitmap treats a
			// null result as a failed load and closes the activity.
			original = BitmapFactory.decodeStream(getInputStreamFromUri(this,
					uri), null, opt);
		} catch (FileNotFoundException e)
		{
			Log.e("Exception", e.getMessage(), e);
		}
		return original;
	}

	private InputStream getInputStreamFromUri(Context context, Uri uri)
			throws FileNotFoundException
	{
		InputStream inputstream;
		// MediaStore content URIs are opened through the ContentResolver; any other string is
		// treated as a file URI or path and cleaned by subMNTString.
		if (uri.toString().contains("content://media/"))
		{
			inputstream = context.getContentResolver().openInputStream(uri);
		} else
		{
			inputstream = new FileInputStream(new File(subMNTString(uri
					.toString())));
		}
		return inputstream;
	}

	public static String subMNTString(String path)
	{
		String s;
		// 去掉路径中mnt及其之前的部分，保留其后的 /
		if (path.contains(ROOT_MNT))
		{
			s = path.substring(path.indexOf(ROOT_MNT)
					+ ROOT_MNT.length() - 1);
		} else
		{
			s = path;
		}
		if (s.contains(ROOT))
		{
			s = s.substring(s.indexOf(ROOT));
		}
		return s;

	}

	/**
	 * 显示事件
	 */
	public ProgressDialog showProgress(boolean isCancel)
	{
		// Builds a new cancelable spinner dialog on every call; the handler stores it in the
		// progressDialog field.
		ProgressDialog progressDialog = new ProgressDialog(this);
		try
		{
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("图片加载中。。。");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(isCancel);
			progressDialog.show();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return progressDialog;
	}

	/**
	 * 销毁事件
	 */
	private void dismmissPD()
	{
		Log.d(tag, "progressDialog:" + progressDialog);
		// While no dialog is showing yet, it re-posts MSG_DISMMISS_PD every 1000 ms and tries
		// again rather than dropping the request.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		} else
		{
			mHandler.sendEmptyMessageDelayed(MSG_DISMMISS_PD, 1000);
		}
	}

	final static int MSG_SHOW_PD = 0;
	final static int MSG_DISMMISS_PD = 1;

	/**
	 * Created with the no-argument constructor during activity construction, so it runs on the
	 * main thread; onResume's SHOW and DISMISS messages are handled in the order they were sent.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Log.d(tag, "what:" + msg.what);
			switch (msg.what)
			{
			case MSG_SHOW_PD:
				progressDialog = showProgress(true);
				break;
			case MSG_DISMMISS_PD:
				dismmissPD();
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lomofilter);
		Log.d(tag, "onCreate------");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		mScrollView = (HorizontalScrollView) findViewById(R.id.lomoScrollView);
		init();
		imageLayout = (LinearLayout) findViewById(R.id.image_LinearLayout);
		// Clears the static result so values from an earlier run of this screen do not reach the
		// caller.
		result.filterImg = null;
		result.sourceImg = null;
		result.filterName = null;
		result.filterType = 0;
		// 监听事件
		show_hide_lomo_after.setOnClickListener(doClick);
		grayButton.setOnClickListener(this);
		vagueButton.setOnClickListener(this);
		reliefButton.setOnClickListener(this);
		oilButton.setOnClickListener(this);
		neonButton.setOnClickListener(this);
		pixelateButton.setOnClickListener(this);
		invertButton.setOnClickListener(this);
		tvButton.setOnClickListener(this);
		blockkButton.setOnClickListener(this);
		oldButton.setOnClickListener(this);
		sourceButton.setOnClickListener(this);
		redFocus.setOnClickListener(this);
		colorInvet.setOnClickListener(this);
		fresh.setOnClickListener(this);
		silence.setOnClickListener(this);
		lomoBtn.setOnClickListener(doClick);
		closeBtn.setOnClickListener(doClick);
		okBtn.setOnClickListener(doClick);
		// The touch listeners only swap pressed and normal backgrounds; returning false leaves the
		// event to the click listener, so doClick still runs.
		closeBtn.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundResource(R.drawable.close_h);
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundResource(R.drawable.close);
				}
				return false;
			}
		});

		okBtn.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundResource(R.drawable.ok_h);
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundResource(R.drawable.ok);
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The dialog request is queued, so it appears only after onResume returns and the loading
		// below has already run on the main thread.
		mHandler.sendEmptyMessage(MSG_SHOW_PD);
		Log.d(tag, "onResume------------");
		setScrollViewLintener();
		int btnHeight = BitmapFactory.decodeResource(getResources(),
				R.drawable.btnbkg).getHeight();
		Log.d(tag, "screenWidth:" + screenWidth + ", screenHeight:"
				+ screenHeight);
		// imageViewHeight must be set before the next line, because the focus listener sizes the
		// red, fresh and silence overlays to imageViewHeight by screenWidth.
		imageViewHeight = screenHeight - btnHeight;
		// Calls the listener just installed by setScrollViewLintener with the scroll view itself,
		// so the overlays for indexes 10, 12 and 13 exist before putBtn uses them.
		mScrollView.getOnFocusChangeListener().onFocusChange(mScrollView, true);
		initBitmap();
		mHandler.sendEmptyMessage(MSG_DISMMISS_PD);
	}

	Button sourceButton;
	Button grayButton;
	Button reliefButton;
	Button vagueButton;
	Button oilButton;
	Button neonButton;
	Button pixelateButton;
	Button tvButton;
	Button invertButton;
	Button blockkButton;
	Button oldButton;
	Button redFocus;
	Button colorInvet;
	Button fresh;
	Button silence;
	ImageView show_hide_lomo_after;
	View layout_ShowLomo_after;

	LinearLayout imageLayout;

	private int showLomoBtnY;
	/**
	 * Handles the OK, close and both show/hide controls; the two show/hide ids share one toggle,
	 * so either one reverses the strip's state.
	 */
	private View.OnClickListener doClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int vid = v.getId();
			if (vid == R.id.ok_btn)
			{
				doOk();
			} else if (vid == R.id.close_btn)
			{
				doClose();
			} else if (vid == R.id.show_hide_lomo)
			{
				showHideLomo();
			} else if (vid == R.id.show_hide_lomo_after)
			{
				showHideLomo();
			}
		}
	};

	/**
	 * 初始化图片资源
	 */
	private void initBitmap()
	{
		// With no "photo" extra the bundled test drawable is used instead, so a photo is always
		// present unless a given URI fails to decode.
		String imageUrl = getIntent().getStringExtra("photo");
		if (imageUrl != null)
		{
			Uri uri = Uri.parse(imageUrl);
			readBitMap(uri);
			if (original == null)
			{
				doClose();
				return;
			}
		} else
		{
			original = BitmapFactory.decodeResource(getResources(),
					R.drawable.test);
		}
		/*
		 * 设置默认选中的滤镜
		 */
		isShowLomo = true;
		currentFilterIndex = 0;
		imageView = (ImageView) findViewById(R.id.imageView);
		ViewGroup.LayoutParams para = imageLayout.getLayoutParams();
		para.height = imageViewHeight;
		imageLayout.setLayoutParams(para);

		// 各种效果的图片准备
		classicOverlay = bitmapZoom(BitmapFactory.decodeResource(getResources(),
				R.drawable.xprofilter), screenHeight, screenWidth);
		// Each of these overlays is scaled to screenHeight by screenWidth (bitmapZoom takes height
		// first) and copied to mutable ARGB_8888 before it is handed to the native filter.
		classicOverlay = classicOverlay.copy(Bitmap.Config.ARGB_8888, true);
		oceanOverlay = bitmapZoom(BitmapFactory.decodeResource(getResources(),
				R.drawable.oceanfilter), screenHeight, screenWidth);
		oceanOverlay = oceanOverlay.copy(Bitmap.Config.ARGB_8888, true);
		loftMutiply = bitmapZoom(BitmapFactory.decodeResource(getResources(),
				R.drawable.loftfilter), screenHeight, screenWidth);
		loftMutiply = loftMutiply.copy(Bitmap.Config.ARGB_8888, true);
		inkOverlay = bitmapZoom(BitmapFactory.decodeResource(getResources(),
				R.drawable.inkfilter), screenHeight, screenWidth);
		inkOverlay = inkOverlay.copy(Bitmap.Config.ARGB_8888, true);
		duskOverlay = bitmapZoom(BitmapFactory.decodeResource(getResources(),
				R.drawable.oldfilter), screenHeight, screenWidth);
		duskOverlay = duskOverlay.copy(Bitmap.Config.ARGB_8888, true);
		showLomoLayout = (LinearLayout) findViewById(R.id.Layout_ShowLomo);
		if (showLomoLayout != null)
		{
			lomoLayoutY = showLomoLayout.getTop();
		}

		// 按屏幕宽度设定按钮图标的宽高和圆角
		if (screenWidth == 480)
		{
			// The thumbnail size and radius depend on screen width: for example 720 gives 215x214
			// with radius 34, and any width not listed falls back to 110x110 with radius 18.
			btnX = 110;
			btnY = 110;
			zoomInt = 16;
		} else if (screenWidth == 320)
		{
			btnX = 48;
			btnY = 48;
			zoomInt = 6;
		} else if (screenWidth == 800)
		{
			btnX = 220;
			btnY = 220;
			zoomInt = 31;
		} else if (screenWidth == 640)
		{
			btnX = 191;
			btnY = 191;
			zoomInt = 30;
		} else if (screenWidth == 720)
		{
			btnX = 215;
			btnY = 214;
			zoomInt = 34;
		} else
		{
			btnX = 110;
			btnY = 110;
			zoomInt = 18;
		}
		// iconZoom is the shared source for every button thumbnail; putBtn copies it for each
		// filter, so the thumbnail is scaled only once.
		iconZoom = bitmapZoom(original, btnX, btnY);
		sourceButton.setText("原图");
		Log.i(tag, "x==" + sourceButton.getWidth() + "y=="
				+ sourceButton.getHeight());
		// Each putBtn index matches the filterType that onClick assigns to the same button, with
		// 14 meaning the unfiltered image.
		putBtn(14, sourceButton);

		grayButton.setText("经典");
		putBtn(0, grayButton);

		reliefButton.setText("复古");
		putBtn(1, reliefButton);

		vagueButton.setText("LOMO");
		putBtn(2, vagueButton);

		oilButton.setText("黑白");
		putBtn(3, oilButton);

		neonButton.setText("印象");
		putBtn(4, neonButton);

		pixelateButton.setText("海洋");
		putBtn(5, pixelateButton);

		tvButton.setText("回忆");
		putBtn(6, tvButton);

		invertButton.setText("寂寞");
		putBtn(7, invertButton);

		blockkButton.setText("年代");
		putBtn(8, blockkButton);

		oldButton.setText("英伦");
		putBtn(9, oldButton);

		redFocus.setText("红光");
		putBtn(10, redFocus);

		colorInvet.setText("负片");
		putBtn(11, colorInvet);

		fresh.setText("清新");
		putBtn(12, fresh);

		silence.setText("沉寂");
		putBtn(13, silence);

		imageView.setImageBitmap(original);
		// Read here and used later by showHideLomo as the base of the strip's top margin.
		showLomoBtnY = lomoBtn.getTop();
	}

	/**
	 * 保存图片并返回结果
	 */
	private void doOk()
	{
		// getDir creates the app-private "lomo" directory if needed; source.jpg and filter.jpg are
		// overwritten on each OK.
		File lomoDir = getBaseContext().getDir("lomo", Context.MODE_PRIVATE);
		String lomoPath = lomoDir.getPath();
		String sourcePath = lomoPath + File.separator + "source.jpg";
		String filterPath = null;
		if (filterBitmap != null)
		{
			filterPath = lomoPath + File.separator + "filter.jpg";
		}

		try
		{
			saveBitmap(original, sourcePath);
			// filterBitmap is non-null only after a button tap, and tapping the original-image
			// button (14) also sets it, so filter.jpg is written in that case too.
			if (filterBitmap != null)
			{
				saveBitmap(filterBitmap, filterPath);
				// 同时保存到 mnt/sdcard/DCIM/Camera
				String path = "/mnt/sdcard/DCIM/Camera/"+getTimeStr2() + ".jpg";
				// The gallery copy is named by a second-resolution timestamp, so two saves in the
				// same second write to the same file; scanFile then lets the media store index it.
				saveBitmap(filterBitmap, path);
				// The media scanner picks up the new file.
				MediaScannerConnection.scanFile(this, new String[] { path }, null, null);
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		// Save errors are only printed, so these paths are returned even when writing failed.
		result.sourceImg = sourcePath;
		result.filterImg = filterPath;
		result.filterName = filterName;
		// 0 means the original image or no selection; a filter with filterType n is reported as
		// n+1, so the values run from 1 to 14.
		result.filterType = currentFilterIndex;
		original = null;
		filterBitmap = null;
		// The caller tells a saved result (2002) from a cancel (2001, set in doClose) by this
		// result code.
		setResult(2002, null);
		finish();
	}

	public static String getTimeStr2()
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(new Date().getTime());
		// Produces a 14-digit local-time stamp, from year down to seconds, with no separators.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String sDateTime = dateFormat.format(c.getTime());
		return sDateTime;
	}

	public String savePicToPhoto(Bitmap bitmap)
	{
		// Adds the bitmap to the shared media store and returns the URI string the resolver gives
		// back.
		String url = MediaStore.Images.Media.insertImage(getContentResolver(),
				bitmap, "myPhoto", "this is a Photo");
		return url;
	}

	private void init()
	{
		sourceButton = (Button) findViewById(R.id.button_change_to_source);
		grayButton = (Button) findViewById(R.id.button_change_to_gray);
		reliefButton = (Button) findViewById(R.id.button_change_to_relief);
		vagueButton = (Button) findViewById(R.id.button_change_to_vague);
		oilButton = (Button) findViewById(R.id.button_change_to_oid);
		neonButton = (Button) findViewById(R.id.button_change_to_neon);
		pixelateButton = (Button) findViewById(R.id.button_change_to_pixelate);
		tvButton = (Button) findViewById(R.id.button_change_to_tv);
		invertButton = (Button) findViewById(R.id.button_change_to_invert);
		blockkButton = (Button) findViewById(R.id.button_change_to_block);
		oldButton = (Button) findViewById(R.id.button_change_to_old);
		// The numbered ids run in reverse order: _4 is the red filter (10), _3 is negative (11),
		// _2 is fresh (12) and _1 is silence (13).
		redFocus = (Button) findViewById(R.id.button_change_to_4);
		colorInvet = (Button) findViewById(R.id.button_change_to_3);
		fresh = (Button) findViewById(R.id.button_change_to_2);
		silence = (Button) findViewById(R.id.button_change_to_1);

		layout_ShowLomo_after = findViewById(R.id.Layout_ShowLomo_after);
		show_hide_lomo_after = (ImageView) findViewById(R.id.show_hide_lomo_after);
		InitImageView();
		lomoBtn = (ImageButton) findViewById(R.id.show_hide_lomo);
		closeBtn = (ImageButton) findViewById(R.id.close_btn);
		okBtn = (ImageButton) findViewById(R.id.ok_btn);
	}

	// 图片缩放函数
	public static Bitmap bitmapZoom(Bitmap srcBitmap, int newHeight,
			int newWidth)
	{
		// Stretches without keeping the aspect ratio. Example: a 1000x500 source asked for height
		// 800 and width 480 scales x by 0.48 and y by 1.6.
		int srcWidth = srcBitmap.getWidth();
		int srcHeight = srcBitmap.getHeight();
		float scaleWidth = (float) newWidth / srcWidth;
		float scaleHeight = (float) newHeight / srcHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcWidth,
				srcHeight, matrix, true);
		// Falls back to returning the source unchanged when no scaled bitmap is produced.
		if (resizedBitmap == null)
		{
			resizedBitmap = srcBitmap;
		}
		return resizedBitmap;
	}

	// 对图片进行转换 设置进button
	void putBtn(int i, Button btn)
	{
		if (filterBitmap != null)
		{
			filterBitmap = null;
		}
		// Each thumbnail starts from a fresh mutable copy of iconZoom, because the native filter
		// draws into the bitmap it is given.
		filterBitmap = iconZoom.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap layerName = null;
		// Indexes with no case here (2, 3, 4, 11, and 10, 12, 13 which pick their own overlays
		// below) leave layerName null.
		switch (i)
		{
		case 0:
			layerName = classicOverlay;
			break;
		case 1:
			layerName = classicOverlay;
			break;
		case 5:
			layerName = oceanOverlay;
			break;
		case 6:
			layerName = duskOverlay;
			break;
		case 7:
			layerName = classicOverlay;
			break;
		case 8:
			layerName = loftMutiply;
			break;
		case 9:
			layerName = inkOverlay;
			break;
		default:
			break;
		}
		// Index 14 skips the native call, so the original-image button shows the plain scaled
		// photo.
		if (i < 14)
		{
			if (i == 10)
			{
				processImage(filterBitmap, redOverlay1, redOverlay2, null, i);
			} else if (i == 12)
			{
				processImage(filterBitmap, freshOverlay1, freshOverlay2, null,
						i);
			} else if (i == 13)
			{
				processImage(filterBitmap, silenceOverlay1, silenceOverlay2,
						silenceOverlay3, i);
			} else
			{
				processImage(filterBitmap, layerName, layerName, layerName, i);
			}
			btn
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							new BitmapDrawable(createCirclePhoto(btnX, btnY,
									filterBitmap, zoomInt)), null, null);

		} else
		{
			btn
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							new BitmapDrawable(createCirclePhoto(btnX, btnY,
									filterBitmap, zoomInt)), null, null);
		}

		// The scratch copy can be recycled here because createCirclePhoto has already drawn it
		// into a separate bitmap held by the button's drawable.
		distoryBitmap(filterBitmap);
		filterBitmap = null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only drops references; the overlays loaded by the focus listener are left untouched.
		original = null;
		filterBitmap = null;
		classicOverlay = null;
		oceanOverlay = null;
		loftMutiply = null;
		inkOverlay = null;
		duskOverlay = null;
	}

	public void saveBitmap(Bitmap bitmap, String filePaht) throws IOException
	{
		// JPEG at quality 90; open and write errors are caught and printed here, so doOk continues
		// whether or not the file was written.
		File file = new File(filePaht);
		FileOutputStream out;
		try
		{
			out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
			{
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// 初始化关于LomoView 的东西
	private ImageButton lomoBtn = null;

	private LinearLayout showLomoLayout;

	private void InitImageView()
	{
		bg_view = (ImageView) findViewById(R.id.bg);
		// Slide distance for showHideLomo: the height of the btn_h drawable plus 26 pixels of
		// padding.
		lomoButtonHeight = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_h).getHeight()
				+ 26;
	}

	public void setLomoImage(Bitmap bitmap, int type)
	{

		// Stores a mutable ARGB_8888 copy as the new source, then renders the requested filter
		// index from it.
		original = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		setLomoType(type);
	}

	/**
	 * True while the filter strip is shown; showHideLomo flips it before its animation starts, and
	 * the end callback reads the new value.
	 */
	private boolean isShowLomo = true;

	private void showHideLomo()
	{
		int distance = 0;
		int ImageViewLayoutY = 0;
		// Example with lomoLayoutY 0 and lomoButtonHeight 100: hiding slides the strip from y 0 to
		// 100, and showing slides it from 100 back to 0.
		if (isShowLomo)
		{
			ImageViewLayoutY = this.showLomoBtnY + lomoButtonHeight;
			distance = lomoLayoutY;
			offset = lomoLayoutY + lomoButtonHeight;
			isShowLomo = false;
		} else
		{
			// When showing, the strip becomes visible before the animation so the slide can be
			// seen; when hiding, it is made GONE only at the end.
			layout_ShowLomo_after.setVisibility(View.GONE);
			showLomoLayout.setVisibility(View.VISIBLE);
			offset = lomoLayoutY;
			distance = lomoLayoutY + lomoButtonHeight;
			isShowLomo = true;
			ImageViewLayoutY = this.showLomoBtnY;
		}

		// Both offsets are relative positions for the animation; the lasting position comes from
		// the top margin set at the end of this method.
		TranslateAnimation animation = new TranslateAnimation(0, 0, distance,
				offset);
		animation.setDuration(300);
		showLomoLayout.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// 打开
				if (isShowLomo)
				{
					// Filter buttons get their listeners back only after the strip is fully
					// visible, so taps during the slide are ignored.
					grayButton.setOnClickListener(LomoFilterActivity.this);
					vagueButton.setOnClickListener(LomoFilterActivity.this);
					reliefButton.setOnClickListener(LomoFilterActivity.this);
					oilButton.setOnClickListener(LomoFilterActivity.this);
					neonButton.setOnClickListener(LomoFilterActivity.this);
					pixelateButton.setOnClickListener(LomoFilterActivity.this);
					invertButton.setOnClickListener(LomoFilterActivity.this);
					tvButton.setOnClickListener(LomoFilterActivity.this);
					blockkButton.setOnClickListener(LomoFilterActivity.this);
					oldButton.setOnClickListener(LomoFilterActivity.this);
					sourceButton.setOnClickListener(LomoFilterActivity.this);
					redFocus.setOnClickListener(LomoFilterActivity.this);
					colorInvet.setOnClickListener(LomoFilterActivity.this);
					fresh.setOnClickListener(LomoFilterActivity.this);
					silence.setOnClickListener(LomoFilterActivity.this);
					layout_ShowLomo_after.setVisibility(View.GONE);
					showLomoLayout.setVisibility(View.VISIBLE);
				}

				else
				// 关闭
				{
					// Removing the listeners keeps the hidden buttons from changing the filter
					// while the collapsed layout is shown.
					grayButton.setOnClickListener(null);
					vagueButton.setOnClickListener(null);
					reliefButton.setOnClickListener(null);
					oilButton.setOnClickListener(null);
					neonButton.setOnClickListener(null);
					pixelateButton.setOnClickListener(null);
					invertButton.setOnClickListener(null);
					tvButton.setOnClickListener(null);
					blockkButton.setOnClickListener(null);
					oldButton.setOnClickListener(null);
					sourceButton.setOnClickListener(null);
					redFocus.setOnClickListener(null);
					colorInvet.setOnClickListener(null);
					fresh.setOnClickListener(null);
					silence.setOnClickListener(null);
					layout_ShowLomo_after.setVisibility(View.VISIBLE);
					showLomoLayout.setVisibility(View.GONE);
				}
			}
		});

		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Top margin is showLomoBtnY plus lomoButtonHeight when hidden and just showLomoBtnY when
		// shown.
		param3.setMargins(0, ImageViewLayoutY, 0, 0);
		showLomoLayout.setLayoutParams(param3);
	}

	/**
	 * 设置显示效果
	 * 
	 * @param index
	 *            滤镜序号
	 */
	private void setLomoType(int index)
	{
		// Recycles the bitmap shown before this call; imageView is given the new bitmap below, in
		// the same call.
		distoryBitmap(filterBitmap);
		filterBitmap = null;
		Log.i(tag, "original.w=" + original.getWidth() + ",original.h:"
				+ original.getHeight());
		Log.i(tag, "imageViewHeight:" + imageViewHeight + ", screenWidth:"
				+ screenWidth + ", type:" + index);
		// Only on 640-wide screens are photos larger than 640x867 scaled to imageViewHeight by
		// 640; smaller ones go through bitmapZoom at scale 1, giving a same-size copy.
		if (screenWidth == 640)
		{
			if (original.getHeight() > 867 && original.getWidth() > 640)
			{
				filterBitmap = bitmapZoom(original.copy(
						Bitmap.Config.ARGB_8888, true), imageViewHeight,
						screenWidth);
			} else
			{
				filterBitmap = bitmapZoom(original.copy(
						Bitmap.Config.ARGB_8888, true), original.getHeight(),
						original.getWidth());
				Log.i(tag, "filterBitmap.yy=" + filterBitmap.getHeight()
						+ ",x=" + filterBitmap.getWidth());
			}
		} else
		{
			// Other widths use a same-size mutable copy, so the size of original decides the size
			// of the filtered bitmap.
			filterBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
		}

		Bitmap layerName = null;
		switch (index)
		{
		case 0:
			layerName = classicOverlay;
			break;
		case 1:
			layerName = classicOverlay;
			break;
		case 5:
			layerName = oceanOverlay;
			break;
		case 6:
			layerName = duskOverlay;
			break;
		case 7:
			layerName = classicOverlay;
			break;
		case 8:
			layerName = loftMutiply;
			break;
		case 9:
			layerName = inkOverlay;
			break;
		default:
			break;
		}

		// Index 14 (the original image) is shown as the unprocessed copy.
		if (index < 14)
		{
			if (index == 10)
			{
				processImage(filterBitmap, redOverlay1, redOverlay2, null,
						index);
			} else if (index == 12)
			{
				processImage(filterBitmap, freshOverlay1, freshOverlay2, null,
						index);
			} else if (index == 13)
			{
				processImage(filterBitmap, silenceOverlay1, silenceOverlay2,
						silenceOverlay3, index);
			} else
			{
				processImage(filterBitmap, layerName, layerName, layerName,
						index);
			}
			imageView.setImageBitmap(filterBitmap);
		} else
		{
			imageView.setImageBitmap(filterBitmap);
		}
	}

	/**
	 * 通过内存映射的临时文件复制Bitmap，原图会被回收
	 * 
	 * @param srcBmp
	 *            原图
	 * @return 复制出的图片，失败时为null
	 */
	public static Bitmap copy(Bitmap srcBmp)
	{
		Bitmap destBmp;
		try
		{
			// Uses the same fixed temp path as readBitmap, saveBitmapToFile and deleteTem.
			File file = new File("/mnt/sdcard/temp/tmp.png");
			file.getParentFile().mkdirs();
			RandomAccessFile fos = new RandomAccessFile(file, "rw");
			int width = srcBmp.getWidth();
			int height = srcBmp.getHeight();
			FileChannel channel = fos.getChannel();
			// The mapped length is the size of the PNG encoding from Bitmap2Bytes; the raw pixels
			// are then copied into that mapping.
			MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE,
					0, Bitmap2Bytes(srcBmp).length);
			srcBmp.copyPixelsToBuffer(map);
			// The source is recycled once its pixels are in the buffer, so the caller must not use
			// srcBmp after this call.
			srcBmp.recycle(); // 回收原图
			// 新建一个空的位图
			destBmp = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			// copyPixelsToBuffer advances the buffer position, so it is reset to 0 before the
			// pixels are read back.
			map.position(0);
			destBmp.copyPixelsFromBuffer(map);
			channel.close();
			fos.close();
		} catch (Exception e)
		{
			// Any failure, including one after the source was recycled, returns null.
			destBmp = null;
		}
		return destBmp;
	}

	/**
	 * 读取文件中的图片
	 */
	public Bitmap readBitmap()
	{
		// Returns whatever saveBitmapToFile or copy last left at the temp path, or null if it
		// cannot be decoded.
		return BitmapFactory.decodeFile("/mnt/sdcard/temp/tmp.png");
	}

	public static byte[] Bitmap2Bytes(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 保存Bitmap的图片文件
	 */
	public void saveBitmapToFile(Bitmap bitmap)
	{
		BufferedOutputStream bos = null;
		try
		{
			// Parent directories and the file are created on demand, and the stream is closed in
			// finally whether or not the write succeeded.
			File myCaptureFile = new File("/mnt/sdcard/temp/tmp.png");

			if (myCaptureFile.getParent() != null)
			{
				myCaptureFile.getParentFile().mkdirs();
			}
			if (!myCaptureFile.exists())
			{
				myCaptureFile.createNewFile();
			}

			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if (bos != null)
			{
				try
				{
					bos.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void deleteTem()
	{
		try
		{
			// Removes the temp file shared by copy, readBitmap and saveBitmapToFile, if it exists.
			File myCaptureFile = new File("/mnt/sdcard/temp/tmp.png");
			if (myCaptureFile.exists())
			{
				myCaptureFile.delete();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 记录上一次点击的过滤效果按钮
	private View laseButton = null;

	@Override
	public void onClick(View v)
	{
		// Tapping the button that is already selected returns early, so the image is not filtered
		// again.
		if (laseButton == v)
		{
			Log.i(tag, ".....onClick........");
			return;
		}

		int horizoffset = 0;
		// Horizontal correction for the highlight slider per screen width; widths not listed use
		// 0.
		switch (screenWidth)
		{
		case 320:
			horizoffset = 25;
			break;
		case 480:
			horizoffset = 25;
			break;
		case 640:
			horizoffset = 9;
			break;
		case 800:
			horizoffset = 9;
			break;
		case 720:
			horizoffset = 18;
			break;
		case 540:
			horizoffset = 25;
			break;
		default:
			break;
		}
		// This local shadows the offset field. Example: a width of 480 and a button left of 300
		// give 300-25=275 as the highlight's target x.
		int offset = v.getLeft() - horizoffset;
		int lastOffset = 0;
		if (laseButton != null)
		{
			lastOffset = laseButton.getLeft() - horizoffset;
		}

		int id = v.getId();
		int filterType = 0;
		if (id == R.id.button_change_to_gray)
		{
			filterType = 0;
			filterName = "经典";
		} else if (id == R.id.button_change_to_relief)
		{
			filterType = 1;
			filterName = "复古";
		} else if (id == R.id.button_change_to_vague)
		{
			filterType = 2;
			filterName = "LOMO";
		} else if (id == R.id.button_change_to_oid)
		{
			filterType = 3;
			filterName = "黑白";
		} else if (id == R.id.button_change_to_neon)
		{
			filterType = 4;
			filterName = "印象";
		} else if (id == R.id.button_change_to_pixelate)
		{
			filterType = 5;
			filterName = "海洋";
		} else if (id == R.id.button_change_to_tv)
		{
			filterType = 6;
			filterName = "回忆";
		} else if (id == R.id.button_change_to_invert)
		{
			filterType = 7;
			filterName = "寂寞";
		} else if (id == R.id.button_change_to_block)
		{
			filterType = 8;
			filterName = "年代";
		} else if (id == R.id.button_change_to_old)
		{
			filterType = 9;
			filterName = "英伦";
		} else if (id == R.id.button_change_to_4)
		{
			filterType = 10;
			filterName = "红光";
		} else if (id == R.id.button_change_to_3)
		{
			filterType = 11;
			filterName = "负片";
		} else if (id == R.id.button_change_to_2)
		{
			filterType = 12;
			filterName = "清新";
		} else if (id == R.id.button_change_to_1)
		{
			filterType = 13;
			// This name starts with a space, and the space is carried into result.filterName.
			filterName = " 沉寂";
		} else if (id == R.id.button_change_to_source)
		{
			filterType = 14;
			filterName = "原图";
		}

		// The original-image button reports 0, and the others shift up by one so that 0 is left
		// for it.
		if (filterType == 14)
		{
			currentFilterIndex = 0;
		} else
		{
			currentFilterIndex = filterType + 1;
		}
		setLomoType(filterType);

		// On the first tap lastOffset is 0, so the highlight slides in from the left edge;
		// fillAfter keeps it at the tapped button afterwards.
		TranslateAnimation animation = new TranslateAnimation(lastOffset,
				offset, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(150);
		bg_view.clearAnimation();
		bg_view.setAnimation(animation);
		animation.startNow();
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});
		// Remembered for the next tap, both for the repeat check and as the slider's start
		// position.
		laseButton = v;
	}

	/**
	 * Image 的Button
	 * 
	 * @param outerRadiusRat
	 *            圆角半径
	 * @return 圆角图片
	 */
	public Bitmap createCirclePhoto(int x, int y, Bitmap bitmap,
			float outerRadiusRat)
	{
		Drawable imageDrawable = new BitmapDrawable(bitmap);
		// Output is exactly x by y; the source is stretched to those bounds, not cropped.
		Bitmap output = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		RectF outerRect = new RectF(0, 0, x, y);
		// 根据图片的形状设定
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		// The gray rounded rectangle acts as a mask: outerRadiusRat is used as both corner radii
		// and comes from zoomInt.
		canvas.drawRoundRect(outerRect, outerRadiusRat, outerRadiusRat, paint);
		// 原来的图片
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		imageDrawable.setBounds(0, 0, x, y);
		canvas.saveLayer(outerRect, paint, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		imageDrawable.draw(canvas);
		canvas.restore();
		return output;
	}

	/**
	 * 回收Bitmap
	 * 
	 * @param btp
	 *            要回收的图片
	 */
	public void distoryBitmap(Bitmap btp)
	{
		// Safe to call with null or an already recycled bitmap; it then only runs the collections
		// below.
		if (btp != null && !btp.isRecycled())
		{
			btp.recycle();
		}
		// Requests garbage collection 15 times on every call, which putBtn and setLomoType do for
		// each render.
		for (int i = 0; i < 15; ++i)
		{
			System.gc();
		}

	}

	private void setScrollViewLintener()
	{
		// In the shown code this listener is set only on mScrollView, so v is the scroll view and
		// the load branch runs; hasFocus is not checked, so losing focus reloads as well.
		mScrollView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				int id = v.getId();
				// All seven overlays are scaled to imageViewHeight by screenWidth and copied to
				// mutable ARGB_8888, unlike the full-screen overlays made in initBitmap.
				if (id == R.id.button_change_to_1 || id == R.id.button_change_to_2
						|| id == R.id.button_change_to_3
						|| id == R.id.button_change_to_4
						|| id == R.id.lomoScrollView)
				{
					redOverlay1 = bitmapZoom(BitmapFactory.decodeResource(
							getResources(), R.drawable.redfocus1), imageViewHeight,
							screenWidth);
					redOverlay1 = redOverlay1.copy(Bitmap.Config.ARGB_8888,
							true);

					redOverlay2 = bitmapZoom(BitmapFactory.decodeResource(
							getResources(), R.drawable.redfocus2), imageViewHeight,
							screenWidth);
					redOverlay2 = redOverlay2.copy(Bitmap.Config.ARGB_8888,
							true);

					freshOverlay1 = bitmapZoom(BitmapFactory.decodeResource(
							getResources(), R.drawable.freshfilter1),
							imageViewHeight, screenWidth);
					freshOverlay1 = freshOverlay1.copy(Bitmap.Config.ARGB_8888,
							true);

					freshOverlay2 = bitmapZoom(BitmapFactory.decodeResource(
							getResources(), R.drawable.freshfilter2),
							imageViewHeight, screenWidth);
					freshOverlay2 = freshOverlay2.copy(Bitmap.Config.ARGB_8888,
							true);

					silenceOverlay1 = bitmapZoom(BitmapFactory.decodeResource(
							getResources(), R.drawable.silencefilter1),
							imageViewHeight, screenWidth);
					silenceOverlay1 = silenceOverlay1.copy(
							Bitmap.Config.ARGB_8888, true);

					silenceOverlay2 = bitmapZoom(BitmapFactory.decodeResource(
							getResources(), R.drawable.silencefilter2),
							imageViewHeight, screenWidth);
					silenceOverlay2 = silenceOverlay2.copy(
							Bitmap.Config.ARGB_8888, true);

					silenceOverlay3 = bitmapZoom(BitmapFactory.decodeResource(
							getResources(), R.drawable.silencefilter3),
							imageViewHeight, screenWidth);
					silenceOverlay3 = silenceOverlay3.copy(
							Bitmap.Config.ARGB_8888, true);
				}else
				{
					// For any other view every one of these overlays is dropped, and filters 10,
					// 12 and 13 then pass null overlays to the native call.
					redOverlay1 = null;

					redOverlay2 = null;

					freshOverlay1 = null;

					freshOverlay2 = null;

					silenceOverlay1 = null;

					silenceOverlay2 = null;

					silenceOverlay3 = null;
				}
			}
		});
	}

	/**
	 * 关闭Activity
	 */
	private void doClose()
	{
		// Clears every field of the static result so the caller sees no image after a cancel.
		result.filterImg = null;
		result.sourceImg = null;
		result.filterName = null;
		result.filterType = 0;
		original = null;
		filterBitmap = null;
		// 2001 marks a cancel, as opposed to 2002 from doOk.
		setResult(2001, null);
		finish();
	}
}
