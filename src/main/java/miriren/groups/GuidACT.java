/*
 * Shows the guide pages in a flow view, with the title bar and page indicator hidden. MyFinish
 * records the guide as seen and moves to StartACT, and it does this only once however often it is
 * called.
 */
package miriren.groups;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import miriren.groups.adapter.FlowAdapterView;
import miriren.groups.adapter.SlidGuidAdapter;
import miriren.groups.ui.TitleFlowIndicatorView;
import miriren.groups.util.SettingHelper;

public class GuidACT extends ActivityGroup {
	private boolean isFinish=false;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_member);
		 
		// The group top bar is hidden because the guide pages are shown without a title.
		findViewById(R.id.group_top).setVisibility(View.GONE);//采用群版引导   隐藏标题
		FlowAdapterView flow = (FlowAdapterView) findViewById(R.id.viewflow);
		SlidGuidAdapter adapter = new SlidGuidAdapter(this,flow);
		TitleFlowIndicatorView indicator = (TitleFlowIndicatorView) findViewById(R.id.viewflowindic);
		indicator.setTitleListener(adapter);
		indicator.setScreen(this);
		// The indicator is wired to the flow and adapter and then hidden, so it still tracks pages
		// without being shown.
		flow.setFlowIndicator(indicator);
		flow.setAdapter(this,adapter, 0,true);
		indicator.setVisibility(View.GONE);
	}
	public void MyFinish(){
		// isFinish makes repeated calls start StartACT and finish only once.
		if(!isFinish){
			Intent in=new Intent();
			in.setClass(this, StartACT.class);
			SettingHelper.setGuidState(this, true);
			startActivity(in);
			finish();
		}
		isFinish=true;
	}
}
