/*
 * Abstract row for group feed entries: prepareItemView finds the shared header and footer views,
 * creates the click forwarder and adds the subclass's detail view to waiting_fill, and setObject
 * then binds an AbsItem's record to them. Subclasses supply the detail view through getFromInflate
 * and extend both methods, calling super first so commentView and listener exist before they use
 * them.
 */
package miriren.groups.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.util.Constants;
import miriren.groups.util.EmoticonsUtil;
import miriren.groups.util.HLog;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;
import miriren.groups.widget.item.AbsItem;
import miriren.groups.widget.item.Item;

/**
 * 动态的最基本的view的结构
 * 一般动态 header photo/name/more
 * 	   bottom share/num
 */
public abstract class GroupLaunchItemView extends LinearLayout implements ItemView{
	protected TextView name;
	protected LinearLayout  waiting_fill;
	protected View shareLL,praiceLL;
	protected AsyncImageView icon;
	protected ImageView top_sign;
	protected TextView from,time,share,praise,num;
	protected ImageView map,circle_photo,more,praise_img;
	protected Context context;
	protected HLog log;
	protected EmoticonsUtil emotion;
	protected View commentView;
	protected Listen listener;
	
	public GroupLaunchItemView(Context context) {
		this(context, null);
	}

	public GroupLaunchItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * Sets context, emotion and log before any binding; both constructors reach this through the
	 * two-argument one.
	 */
	private void init(Context context){
		this.context=context;
		emotion=new EmoticonsUtil(context);
		log=new HLog(this);
	}

	@Override
	public void prepareItemView() {
		icon = (AsyncImageView) findViewById(R.id.photo);
		circle_photo = (ImageView) findViewById(R.id.circle_photo);
		praise_img = (ImageView) findViewById(R.id.praise_img);
		more = (ImageView) findViewById(R.id.more);
		name = (TextView) findViewById(R.id.name);
		waiting_fill = (LinearLayout) findViewById(R.id.waiting_fill);
		shareLL = findViewById(R.id.shareLL);
		praiceLL=findViewById(R.id.praiceLL);
		praise = (TextView) findViewById(R.id.praise);
		share = (TextView) findViewById(R.id.share);
		time=(TextView) findViewById(R.id.time);
		from=(TextView) findViewById(R.id.from);
		num = (TextView) findViewById(R.id.num);
		top_sign=(ImageView) findViewById(R.id.top_sign);	
		map=(ImageView) findViewById(R.id.map);
		
		// Created once per view and re-pointed at each bound item in setObject, which therefore
		// needs this method to have run first.
		listener=new Listen();
		// The subclass's detail view is kept in commentView, where subclasses look up their own
		// children after super.prepareItemView returns.
		commentView=getFromInflate();
		waiting_fill.addView(commentView);
		
	}
	protected abstract View getFromInflate();

	@Override
	public void setObject(Item item) {
		final AbsItem absItem=(AbsItem) item;
		listener.setItem(absItem);
//		icon set circular 
		icon.IsDrawCircular(true);
		icon.setOnClickListener(listener);
		praise_img.setOnClickListener(listener);
		praise.setOnClickListener(listener);
		final GroupMainPOJO pojo=absItem.pojo;
		// An empty ns2 passes null to setUrl; otherwise Constants.getZeroPic builds the URL from
		// it.
		icon.setUrl(Tools.isEmpty(pojo.ns2)?null:Constants.getZeroPic(pojo.ns2));// set Photo
		name.setText(emotion.replace(pojo.sponsor));
		if(Tools.isEmpty(pojo.ti)){
			time.setVisibility(GONE);
		}else{
			time.setVisibility(VISIBLE);
			time.setText(pojo.ti);
		}
		share.setText(emotion.replace(pojo.gn));
		// est equal to 1 selects share_rectang_bg, makes the share area clickable and shows more;
		// any other value gets share_rectang_name_bg with more hidden.
		shareLL.setBackgroundResource(!Tools.stringEquals(pojo.est,1)?R.drawable.share_rectang_name_bg:R.drawable.share_rectang_bg);
		if(Tools.stringEquals(pojo.est,1))
			shareLL.setOnClickListener(listener);
		more.setVisibility(Tools.stringEquals(pojo.est,1)?VISIBLE:GONE);
		// prn must parse as an int here, since Integer.valueOf throws NumberFormatException
		// otherwise; for prn "3" the text is "3" with praise_s, while an empty prn or "0" shows
		// "0".
		if(!Tools.isEmpty(pojo.prn) && Integer.valueOf(pojo.prn)>0){
			praise.setText(pojo.prn);
			praise_img.setImageResource(R.drawable.praise_s);
		}else{
			praise.setText("0");
		}
		
		// The count shows only when formatIntStr of comment_num is non-empty, and that same
		// formatted string becomes the text.
		if(Tools.isEmpty(Tools.formatIntStr(pojo.comment_num))){
			num.setVisibility(GONE);
		}else{
			num.setVisibility(VISIBLE);
			num.setText(Tools.formatIntStr(pojo.comment_num));
		}
		from.setText(pojo.fo);
		top_sign.setVisibility(Tools.stringEquals(pojo.ts,1)?VISIBLE:GONE);
		// launch_type 2 hides the photo, name and circle photo; 3 hides the share area; any other
		// value changes nothing here.
		switch(absItem.launch_type){
			case 2://个人发起
				icon.setVisibility(GONE);
				name.setVisibility(GONE);
				circle_photo.setVisibility(GONE);
				break;
			case 3://圈子发起
				shareLL.setVisibility(GONE);
		}
		// hide the praise area
		praise_img.setFocusable(false);
		praise_img.setFocusableInTouchMode(false);
		praiceLL.setFocusable(false);
		praiceLL.setFocusableInTouchMode(false);
		praiceLL.setVisibility(GONE);
	}
	
	/**
	 * Forwards each click to the bound item's l with the clicked view, the item and this row; any
	 * exception, such as a NullPointerException when l was never set, is caught and printed, so
	 * the tap does nothing further.
	 */
	public class Listen implements OnClickListener{
		private  AbsItem item;
		public void setItem(AbsItem item){
			this.item=item;
		}
		@Override
		public void onClick(View v) {
			try {
				item.l.onClick(v, item, GroupLaunchItemView.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
