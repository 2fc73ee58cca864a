/*
 * Runs a drawing screen where the user paints over a canvas with a colored brush or an eraser,
 * optionally over a picture taken with the camera or picked from the gallery, and hands the result
 * back to the caller as an image Uri. The color blocks, the brush pop-up, the seek bar and the
 * color picker callback all change one Paint, which is handed to the PaintPathView. viewSelect is
 * the shared path that turns a focused or touched control into a color or a transfer mode. The
 * picture pop-up starts the camera (request 10) or gallery (request 11), and onActivityResult
 * rotates and scales the returned image before making it the canvas background. The right top
 * button saves the canvas to a file, registers it in MediaStore and finishes with result 201, and
 * a broadcast can later close this screen or delete that saved file.
 */
package miriren.groups.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.R;
import miriren.groups.ui.ColorBlockView;
import miriren.groups.ui.PaintPathView;
import miriren.groups.util.ColorPickerDialog;
import miriren.groups.util.Constants;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.Hutils;
import miriren.groups.util.ImgProccess;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 画笔的操作类
 */
public class ScrawlACT extends BaseACT implements ColorPickerDialog.OnColorChangedListener {
	private Button cancelBtn,nextBtn;
	private TextView topText;
	private ImageButton eraseView,paintView,cameraBtn,picBtn;
	private Button clearBitmap,redoBitmap;
	private ColorBlockView colorBlock1,colorBlock2,colorBlock3,colorBlock4,colorBlock5,colorBlock6,
							colorBlock7,colorBlock8,colorBlock9;
	private Button setPaint;
	private Button picPaint;
	private ColorBlockView[] colorBlocks;
	private Paint mPaint;
	private EmbossMaskFilter mEmboss;
	private BlurMaskFilter mBlur;
	private LinearLayout paintLinear;
	private PaintPathView canvasPaintView;
	private PopupWindow brushSelectWindow,picSelectWindow;
	private View brushLayout,picLayout;
	private Hutils lianLuoUtils;
	private TextView seekText;
	/**
	 * Set in onActivityResult from the camera image and reset to 0 for gallery picks, then passed
	 * to getBitmapFromDegree.
	 */
	private float degree;//照片旋转角度
	/**
	 * Static, so every instance shares it and it outlives a single activity; the setpaint click
	 * reads it to restore the pop-up button backgrounds and the eraser mode.
	 */
	static boolean isSelectPaint = true;//当前选中的是画笔还是橡皮擦，默认为画笔
	/**
	 * Written by each successful saveBitmap call together with savedUri, so broadcast 101 can only
	 * delete the most recent save.
	 */
	private File savedFile = null;
	private Uri savedUri = null;
	
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		lianLuoUtils = new Hutils(this);
		dialogUtils = new DialogUtils(this);
		initTopView();
		// Brush starts red, 12 pixels wide, with round joins and caps so strokes have smooth ends
		// and corners.
		mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);
        
        mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 },
                                       0.4f, 6, 3.5f);
        
        mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        // The view receives the same Paint instance that the color blocks, eraser toggle and seek
        // bar below modify.
        canvasPaintView = new PaintPathView(this,mPaint);
        paintLinear = (LinearLayout)findViewById(R.id.myview2);
        paintLinear.addView(canvasPaintView);
        // The pop-ups must be built after initScrawlTools, because the touch listener used inside
        // the brush pop-up changes the setPaint button found there.
        initScrawlTools();
        initColorBlockSelector();
        initPaintSetPopWindow();
        initPicSelectPopWindow();
     // Register intent receivers
        IntentFilter commandFilter = new IntentFilter(
                "www.lianluo.com.ScrawlActivity");
        // The receiver is registered for the whole life of the activity and is unregistered in
        // onDestroy. Other apps cannot reach it.
        Util.registerOwnReceiver(this, receiver, commandFilter);
        
	}
	
	/**
	 * Requesting focus on the second block fires foucsListener, which calls viewSelect(R.id.b2)
	 * and replaces the default red with that block's color; once another color is chosen the check
	 * fails and focus is left alone.
	 */
	@Override
	protected void doResume() throws Exception {
		//画笔仍为默认的红色时，让第二个颜色块获得焦点
		if(mPaint.getColor() == Color.RED){
			colorBlock2.requestFocus();
		}
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.scrawl_tab;
	}
	
	private void initTopView() {
		cancelBtn = (Button)findViewById(R.id.btn_left);
		nextBtn = (Button)findViewById(R.id.btn_right_2);
		topText = (TextView)findViewById(R.id.title);
		topText.setText(R.string.scrawl_paint);
		cancelBtn.setOnClickListener(clickListener);
		nextBtn.setOnClickListener(clickListener);
	}
	
	private void initScrawlTools() {
		clearBitmap = (Button)findViewById(R.id.clear_bitmap);
		redoBitmap = (Button)findViewById(R.id.redo_bitmap);
		setPaint = (Button)findViewById(R.id.setpaint);
		picPaint = (Button)findViewById(R.id.pic_paint);
		clearBitmap.setOnClickListener(clickListener);
		setPaint.setOnClickListener(clickListener);
		redoBitmap.setOnClickListener(clickListener);
	    picPaint.setOnClickListener(clickListener);
	}
	
	private void initColorBlockSelector() {
		// The blocks are kept in an array only so that one loop can attach the shared focus
		// listener; gaining focus is what applies a block's color.
		colorBlocks = new ColorBlockView[9];
		colorBlock1 = (ColorBlockView)findViewById(R.id.b1);
        colorBlocks[0] = colorBlock1;
        colorBlock2 = (ColorBlockView)findViewById(R.id.b2);
        colorBlocks[1] = colorBlock2;
        colorBlock3 = (ColorBlockView)findViewById(R.id.b3);
        colorBlocks[2] = colorBlock3;
        colorBlock4 = (ColorBlockView)findViewById(R.id.b4);
        colorBlocks[3] = colorBlock4;
        colorBlock5 = (ColorBlockView)findViewById(R.id.b5);
        colorBlocks[4] = colorBlock5;
        colorBlock6 = (ColorBlockView)findViewById(R.id.b6);
        colorBlocks[5] = colorBlock6;
        colorBlock7 = (ColorBlockView)findViewById(R.id.b7);
        colorBlocks[6] = colorBlock7;
        colorBlock8 = (ColorBlockView)findViewById(R.id.b8);
        colorBlocks[7] = colorBlock8;
        colorBlock9 = (ColorBlockView)findViewById(R.id.b9);
        colorBlocks[8] = colorBlock9;
		for(int i=0;i<colorBlocks.length;i++){
			colorBlocks[i].setOnFocusChangeListener(foucsListener);
		}
	}
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		/**
		 * 触摸画笔、橡皮擦按钮时的处理事件
		 */
		public boolean onTouch(View v, MotionEvent event) {
			// Runs for every touch event on the button, not just a tap; viewSelect switches the
			// Paint between normal drawing and CLEAR mode.
			viewSelect(v.getId());
			// Besides the backgrounds, this records isSelectPaint so the setpaint click can
			// restore the same state when the pop-up is reopened.
			switch (v.getId()) {
			case R.id.button1:
					isSelectPaint = true;
					paintView.setBackgroundResource(R.drawable.brush_select2);
					eraseView.setBackgroundResource(R.drawable.erase_normal);
					setPaint.setBackgroundResource(R.drawable.paint_normal);
				break;
			case R.id.button2:
					isSelectPaint = false;
					eraseView.setBackgroundResource(R.drawable.erase_select2);
					paintView.setBackgroundResource(R.drawable.paint_normal);
					setPaint.setBackgroundResource(R.drawable.erase_normal);
				break;
			}
			// Returning false leaves the event unconsumed, so the button still gets its normal
			// touch handling.
			return false;
		}
    };
    
    private View.OnFocusChangeListener foucsListener = new View.OnFocusChangeListener() {
    	public void onFocusChange(View v, boolean hasFocus) {
    		// Only gaining focus applies a color; losing focus leaves the Paint unchanged.
    		if(hasFocus){
    			viewSelect(v.getId());
    		}
		}
	};
    
	/**
	 * One listener serves the top bar, the canvas tools and the buttons inside the picture pop-up,
	 * dispatched by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btn_left:// 跳到上一个界面
				finish();
				break;
			case R.id.btn_right_2:// 跳到下一个界面，带着内容
				try {
					// A null Uri means there was no view or no bitmap; an exception is only
					// logged, and the screen stays open.
					Uri bitmapUri = saveBitmap();
					if (bitmapUri != null) {
						Intent data = new Intent();
						data.putExtra("extra_photo", bitmapUri.toString());
						// The caller receives result code 201 with the image Uri as a string under
						// "extra_photo".
						setResult(201, data);
						finish();
					} else {
						showToast(R.string.scrawl_isnull);
					}
				} catch (Exception ex) {
					log.e("" + ex.toString());
				}
				break;
			case R.id.pic_paint://涂鸦牌中的图片按钮
				showPopupWindow(picSelectWindow, v, -70, -10);
				break;
				
			case R.id.setpaint://画笔设置的弹出按钮
				showPopupWindow(brushSelectWindow, v, -130, -10);
				// The backgrounds are reset from isSelectPaint each time the pop-up opens, and if
				// the eraser was the last choice, CLEAR mode is put back on the Paint.
				eraseView.setBackgroundResource(isSelectPaint?R.drawable.erase_normal:R.drawable.erase_select2);
				paintView.setBackgroundResource(isSelectPaint?R.drawable.brush_select2:R.drawable.paint_normal);
				setPaint.setBackgroundResource(isSelectPaint?R.drawable.paint_normal:R.drawable.erase_normal);
				if(!isSelectPaint){
					mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				}
				break;
				
			case R.id.button1://画笔
				mPaint.setXfermode(null);
				break;
				
			case R.id.button2:	//橡皮擦
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				break;
				
			case R.id.clear_bitmap://涂鸦牌中的垃圾桶按钮
				showClearBmpDialog();
				break;
				
			case R.id.redo_bitmap:
				
				canvasPaintView.redo();
				break;
				
				//-----------------------------------选择图片或使用相机------------------------------------------
				
			case R.id.pic_btn:
				if(picSelectWindow !=null && picSelectWindow.isShowing()){
					picSelectWindow.dismiss();
				}
				// Request codes 11 (gallery) and 10 (camera) are the ones handled in
				// onActivityResult.
				startActivityForResult(lianLuoUtils.openFileImageGridACT(), 11);
				break;
				
				
			case R.id.camera_btn:
				if(picSelectWindow !=null && picSelectWindow.isShowing()){
					picSelectWindow.dismiss();
				}
				lianLuoUtils.startImageCapture((Activity)instance, 10);//拍照
				break;
			}
		}

	};
	
	/**
	 * dialog选择颜色改变时的回调方法
	 * 只有颜色确实改变时才设置新颜色，并让获得焦点的ColorBlockView颜色块失去焦点
	 */
	public void colorChanged(int newColor) {
		// Clearing focus from the selected block means that tapping the same block again gains
		// focus again and reapplies its color; while it kept focus, no focus change would fire.
		if(mPaint.getColor()!=newColor){
			mPaint.setColor(newColor);
			if(getCurrentFocus() instanceof ColorBlockView){
				getCurrentFocus().clearFocus();
			}
		}
	}
	
	/**
	 * 保存图片，并把Uri返回
	 * @return
	 * @throws Exception
	 */
	private Uri saveBitmap() throws Exception {
		Uri photoUri = null;
		// The name comes from the current time in milliseconds, so each save makes a new file and
		// a new media row rather than overwriting the previous one.
		String uuid = "scrawl"+System.currentTimeMillis();
		if(canvasPaintView != null){
			Bitmap bitmap = canvasPaintView.saveBitmap();
			if(bitmap!=null){
				savedFile= new File("/sdcard/DCIM/Camera/.lianluo", uuid+".jpg");
				// the folder exists only once the camera was used
				savedFile.getParentFile().mkdirs();
				if (!savedFile.exists()) 
				{
					savedFile.createNewFile();
				}
				
				FileOutputStream out = new FileOutputStream(savedFile);
				// The PNG format is lossless, so the quality argument of 100 has no effect on the
				// output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				
				ContentResolver cr = getContentResolver();
				Uri url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.ImageColumns.DATA, savedFile.getPath());
				values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, uuid);
				// insert returns the Uri of the new media row; it is kept in savedUri so broadcast
				// 101 can delete the row later, and it is what the caller receives.
				savedUri = cr.insert(url, values);
				SettingHelper.setTakeCaptureUri(this, savedUri);
				photoUri = savedUri;
			}
		}else{
			log.e("图片保存失败，请初始化画布");
		}
		return photoUri;
	}
	
	private void initPaintSetPopWindow() {//画笔设置弹出框
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		brushLayout = layoutInflater.inflate(R.layout.paint_set_dlg, null);
		// Both pop-ups wrap their content and are anchored beside their trigger buttons by
		// showPopupWindow.
		brushSelectWindow = new PopupWindow(brushLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with outside touch so that tapping outside the
		// pop-up dismisses it.
		brushSelectWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.tip_bg));
		brushSelectWindow.setOutsideTouchable(true);
		brushSelectWindow.update();
		brushSelectWindow.setTouchable(true);
		brushSelectWindow.setFocusable(true);
		
		paintView = (ImageButton)brushLayout.findViewById(R.id.button1);
		paintView.setOnTouchListener(touchListener);
	    paintView.setOnFocusChangeListener(foucsListener);
	    
	    eraseView = (ImageButton)brushLayout.findViewById(R.id.button2);
	    eraseView.setOnTouchListener(touchListener);
	    eraseView.setOnFocusChangeListener(foucsListener);
	    
	    seekText = (TextView)brushLayout.findViewById(R.id.seek_text);
	    // With the default width of 12 the seek bar starts at 12.
	    int progress = getPaintDefaultStrokeWidth(mPaint);
	    seekText.setText(new StringBuilder().append(progress).toString());
	    // The label offset uses integer arithmetic: 72 * (12 - 1) / 15 = 792 / 15 = 52 pixels for
	    // the default width.
	    seekText.setPadding(72 * (getPaintDefaultStrokeWidth(mPaint) - 1)/15, 0, 0, 0);

	    SeekBar seekBar = (SeekBar)brushLayout.findViewById(R.id.seek);
	    seekBar.setProgress(progress);
	    seekBar.setOnSeekBarChangeListener(seekChangeLis);
	}

	//得到画笔或橡皮擦，当前的笔尖大小--为下一次弹出的画笔SeekBar起基准作用
	private int getPaintDefaultStrokeWidth(Paint paint){
		// The stroke width is truncated to an int and clamped to 1..15; for example 12.0 gives 12,
		// 20 gives 15, and 0.5 truncates to 0 and becomes 1; a null paint also gives 1.
		int progress = 1;//默认值设置为1，最小值是1；最大值是15
		if(paint !=null){
			progress = (int)paint.getStrokeWidth();
			if(progress >15){
				progress = 15;
			} else if(progress <=0){
				progress =1;
			}
		}
		return progress;
	}
	
	private SeekBar.OnSeekBarChangeListener seekChangeLis = new SeekBar.OnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The width is applied only when the drag ends, while the label follows every progress
			// change.
			mPaint.setStrokeWidth(seekBar.getProgress());
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
			int progress = newProgress;
			// A progress of 0 is shown as 1, the smallest width the label displays.
			if(newProgress <=0){
				progress = 1;
			}
			seekText.setText(new StringBuilder().append(progress).toString());
			//让显示粗细的文字跟随滑块移动
			int padding = 0;
			// Progress 15 uses the offset of 14; with a bar 310 pixels wide, progress 8 gives 300
			// * 7 / 15 = 140 and progress 15 gives 300 * 13 / 15 = 260.
			if(progress >14){
				padding = (seekBar.getWidth() - 10) * (14 - 1)/15;
			}else{
				padding = (seekBar.getWidth() - 10) * (progress - 1)/15;
			}
			seekText.setPadding(padding, 0, 0, 0);
		}
	};

	private void initPicSelectPopWindow() {//涂鸦牌中的图片按钮编辑
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		picLayout = layoutInflater.inflate(R.layout.pic_select_dlg, null);
		picSelectWindow = new PopupWindow(picLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		picSelectWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.tip_bg));
		picSelectWindow.setOutsideTouchable(true);
		picSelectWindow.update();
		picSelectWindow.setTouchable(true);
		picSelectWindow.setFocusable(true);
		picBtn = (ImageButton)picLayout.findViewById(R.id.pic_btn);
		picBtn.setOnClickListener(clickListener);
		cameraBtn = (ImageButton)picLayout.findViewById(R.id.camera_btn);
		cameraBtn.setOnClickListener(clickListener);
	}
	
	private void showPopupWindow(PopupWindow popupWindow, View parent, int xoff,int yoff) {
		// Does nothing if the window is null or already showing, so repeated taps don't reopen it;
		// the offsets shift it in pixels from the anchor's lower-left corner.
		if(popupWindow !=null && !popupWindow.isShowing()){
			popupWindow.showAsDropDown(parent, xoff, yoff);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		// A cancelled or failed result leaves uri null, so the canvas is left unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				// The camera result is read from the fixed capture path in Constants, not from the
				// returned intent, which may be null for camera captures.
				uri = Uri.parse(Constants.TAKE_CAMARO_PHOTO_PATH);
				if(lianLuoUtils.isTakeCaptureSuccess(this, uri)){
					String result = uri.toString();
					degree = lianLuoUtils.getDegree(result);
				}else{
					// When the capture is not confirmed, this returns before any image is loaded.
					return;
				}
				break;

			case 11:
				// The gallery result carries the Uri in the intent; degree is zeroed so the
				// rotation step leaves the image as it is.
				uri = data.getData();
				degree = 0;
				break;

			default:
				break;
			}
		}

		if (uri != null) {
			log.d(uri.toString());
			try {
				Bitmap mBitmap = null;
				
				getResources().getDimension(R.dimen.scrawl_height);
				getResources().getDimension(R.dimen.scrawl_width);

				// The canvas container's measured size is the target for scaling and is passed as
				// the width hint when decoding.
				float viewWidth = paintLinear.getMeasuredWidth();
				float viewHeight = paintLinear.getMeasuredHeight();
				
				mBitmap  = lianLuoUtils.getBitmapFromUriByOption(this, uri, (int)viewWidth);
				if (mBitmap != null) {
					// Camera photos are always rotated and resized. Gallery images are only
					// changed when larger than the canvas in either dimension. degree comes from
					// camera results and is reset to 0 for gallery picks.
					if (requestCode == 10
							|| (requestCode == 11 && (viewHeight < mBitmap.getHeight() || viewWidth < mBitmap  .getWidth()))) {
						mBitmap = lianLuoUtils.getBitmapFromDegree(mBitmap, degree);
						mBitmap = new ImgProccess().reSetImageSize(mBitmap, (int)viewWidth, (int)viewHeight);//重新设置一下大小，以适应涂鸦时画布的大小
					}

					if (canvasPaintView != null) {
						canvasPaintView.changeCanvas(mBitmap);
					} else {
						log.d("画布背景设置失败，请初始化画布");
					}

				} else {
					Toast.makeText(this, R.string.scrawl_get_pic_failure, Toast.LENGTH_SHORT).show();
					log.e("通过Uri获取图片失败");
				}

			} catch (IOException e) {
				log.e(e.toString());
				Toast.makeText(this, R.string.scrawl_get_pic_failure, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	private void showClearBmpDialog() {
		dialogUtils.showAlertDialog(R.string.tip, R.string.scrawl_clear_canvas, null, 
				new DialogUtils.DialogCallBack() {
					// Only a confirmed dialog clears the canvas; the negative choice only
					// dismisses the dialog.
					public void doPositiveClick(DialogInterface dialog, int which,
							int id) {
						canvasPaintView.clearBitmap();
					}
					
					public void doNegativeClick(DialogInterface dialog, int which,
							int id) {
						dialog.dismiss();
					}
				}, 0, true);
	}
	
	// 结果为100时关闭本界面，为101时删除已保存的涂鸦图片
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra defaults to 100 and closes the screen.
            int actResult = intent.getIntExtra("RESULT", 100);
            if(actResult == 100){
            	finish();
            }else if(actResult == 101){
            	// The file and its MediaStore row are removed together, and only when a save has
            	// happened and the file still exists.
            	if(savedFile !=null &&savedFile.exists()){
        			savedFile.delete();
        			ContentResolver cr = getContentResolver();
        			cr.delete(savedUri, null, null);
        		}
            }
           
        }
    };
	
	/**
	 * Ids b1 to b9 map to color resources one to nine, and button1/button2 switch the transfer
	 * mode; each branch writes only when the value differs.
	 */
	private void viewSelect(int resId){
		switch (resId) {
		case R.id.b1:
			if(mPaint.getColor()!=getResources().getColor(R.color.one)){
				mPaint.setColor(getResources().getColor(R.color.one));
			}
			break;
		case R.id.b2:
			if(mPaint.getColor()!=getResources().getColor(R.color.two)){
				mPaint.setColor(getResources().getColor(R.color.two));
			}
			break;
		case R.id.b3:
			if(mPaint.getColor()!=getResources().getColor(R.color.three)){
				mPaint.setColor(getResources().getColor(R.color.three));
			}
			break;
		case R.id.b4:
			if(mPaint.getColor()!=getResources().getColor(R.color.four)){
				mPaint.setColor(getResources().getColor(R.color.four));
			}
			break;
		case R.id.b5:
			if(mPaint.getColor()!=getResources().getColor(R.color.five)){
				mPaint.setColor(getResources().getColor(R.color.five));
			}
			break;
		case R.id.b6:
			if(mPaint.getColor()!=getResources().getColor(R.color.six)){
				mPaint.setColor(getResources().getColor(R.color.six));
			}
			break;
		case R.id.b7:
			if(mPaint.getColor()!=getResources().getColor(R.color.seven)){
				mPaint.setColor(getResources().getColor(R.color.seven));
			}
			break;
		case R.id.b8:
			if(mPaint.getColor()!=getResources().getColor(R.color.eight)){
				mPaint.setColor(getResources().getColor(R.color.eight));
			}
			break;
		case R.id.b9:
			if(mPaint.getColor()!=getResources().getColor(R.color.nine)){
				mPaint.setColor(getResources().getColor(R.color.nine));
			}
			break;
//---------------------画笔、橡皮擦的模式切换--------------------------------------------------------------		
		case R.id.button1://画笔
			if(mPaint.getXfermode() !=null){
				mPaint.setXfermode(null);
			}
			break;
		case R.id.button2://橡皮擦
			if(mPaint.getXfermode()== null){
				// CLEAR mode makes strokes erase to transparent pixels instead of painting color.
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			}
			break;
		}
	}
	/**
	 * Pairs with the receiver registration in onCreate, so no broadcast reaches an activity that
	 * has been destroyed.
	 */
	protected void onDestroy() {
		super.onDestroy();
			if(receiver != null){
				unregisterReceiver(receiver);
			}
		}
	
}
