/*
 * Shows the about screen. It sets the title, hides the right button and makes the left button
 * finish the activity. The version line is a resource prefix plus the external version, and the
 * test id line shows the inner build version or nothing. The phone, website and weibo entries
 * share one click listener. That listener takes the text after the first colon of the matching
 * string resource and either dials it or opens it as a URL. On tall displays extra bottom padding
 * is added under the test id.
 */
package miriren.groups.act;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;

public class AboutACT extends Activity{
	TextView about_tel, version, testid;
	TextView about_web;
	TextView about_weibo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		init();
		setWindowPos();
	}
	
	/**
	 * initBody() must run before setWindowPos(), because it assigns `testid`, which setWindowPos()
	 * pads.
	 */
	private void init(){
		initTop();
		initBody();
	}
	
	private void initTop(){

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.about);

		findViewById(R.id.btn_right_2).setVisibility(View.GONE);

		//返回
		View view = findViewById(R.id.btn_left);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AboutACT.this.finish();
			}
		});
	
	}

	private void initBody(){
		about_tel = (TextView) findViewById(R.id.about_tel);
		
		version = (TextView) findViewById(R.id.version);
		
		testid = (TextView) findViewById(R.id.testid);
		
		
		String tid = Hutils.getInnerBuildVersion(getApplication());//内部版本号
		String v=Hutils.getVersion(getApplication());//外部版本号
		String pre = getText(R.string.version).toString();
		
		version.setText(pre+v);
		// A missing inner build version shows as an empty string instead of being passed to
		// setText as is.
		testid.setText(Tools.isEmpty(tid)?"":tid);
		//电话
		about_tel.setOnClickListener(clickListener);
		
		//官方网站
		about_web = (TextView) findViewById(R.id.about_web);
		about_web.setOnClickListener(clickListener);
		
		//官方微博
		about_weibo = (TextView) findViewById(R.id.about_weibo);
		about_weibo.setOnClickListener(clickListener);
		
	}

	private void setWindowPos() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The padding is applied only above 1000 px of height. For example, a 1280 px tall screen
		// gets 120 px of bottom padding and an 800 px screen gets none.
		if(displayMetrics.heightPixels>1000)testid.setPadding(0, 0, 0, 120);
	}
	
	/**
	 * Views are matched by identity against the three fields. Each target is the resource text
	 * after the first ':'; when there is no colon, indexOf gives -1 and substring(0) keeps the
	 * whole string. For the phone entry hyphens are also removed, so a text such as "Tel:010-1234"
	 * becomes "0101234".
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			if (v == about_tel) {
				String tel = getString(R.string.about_tel).substring(
						getString(R.string.about_tel).indexOf(":") + 1).replace("-", "");
				GroupUtil.call(tel, AboutACT.this);
				
			} else if (v == about_web) {
				String str = getString(R.string.about_web).substring(
						getString(R.string.about_web).indexOf(":") + 1);
				GroupUtil.openUrl(str, AboutACT.this);
			} else if (v == about_weibo) {
				String str = getString(R.string.about_weibo).substring(
						getString(R.string.about_weibo).indexOf(":") + 1);
				GroupUtil.openUrl(str, AboutACT.this);
			}
		}
	};
	
}
