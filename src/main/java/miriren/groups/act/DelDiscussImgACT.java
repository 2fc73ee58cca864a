/*
 * Shows the image named by the "img" extra, scaled to the screen width, with a delete button.
 * Delete finishes with result code 14, while the left button finishes without setting a result, so
 * the caller receives the default cancelled result.
 */
package miriren.groups.act;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.util.ImgProccess;

public class DelDiscussImgACT extends Activity {
	private Button btn_right_2;
	TextView btn_left;
	private String imgPath;
	/**
	 * Screen width in pixels, stored in onCreate before initView uses it as the scaling width.
	 */
	private static int imgDisplayW;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deldiscuss_img);
        
		imgDisplayW = this.getWindowManager().getDefaultDisplay().getWidth();
        initView();
    }

	private void initView() {
		ImageView img = (ImageView)findViewById(R.id.cut_img);
		imgPath = getIntent().getStringExtra("img");
		try {
		Bitmap bitmap ;
		if(imgPath.contains("content://media/")){
			bitmap = ImgProccess.scaleImg(Uri.parse(imgPath),imgDisplayW,this);
		}else{
			bitmap = ImgProccess.bitmapScale(imgPath, imgDisplayW);
		}
		img.setImageBitmap(bitmap);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// btn_left holds the title TextView, which is labelled with the delete string.
		btn_left = (TextView) findViewById(R.id.title);
		btn_right_2 = (Button) findViewById(R.id.btn_right_2);
		btn_left.setText(R.string.delete);
		btn_right_2.setBackgroundResource(R.drawable.btn_cls_trends_bg);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		btn_right_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(14);
				finish();
			}
		});	
	}
}
