/*
 * Shows a list of contacts fetched through a find-friend request and returns the contacts the user
 * checks to the calling activity, merged into the list that activity passed in. onCreate reads the
 * incoming selection from the Intent, wires the header buttons, starts the first fetch and binds
 * the adapter. onRefresh and onLoadMore repeat the fetch through getFind_friendList. ReadySkip
 * sends each request, and the outcome arrives in Find_friendDLG, which loads the parsed page into
 * the adapter and updates the pull-down view. The request side and that callback share k1,
 * refreshing and col, and col is also what the progress dialog cancels.
 */
package miriren.groups.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.TcontactsAdapter;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.GroupContactsData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.GroupContactsPOJO;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.ui.SimplePullDownView.OnRefreshListioner;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.util.ArrayList;

/**
 * Implements OnRefreshListioner so the pull-down view can call onRefresh and onLoadMore.
 */
public class TContactsACT extends BaseACT implements OnRefreshListioner {
	
	private Button btn_left_1;
	private TextView title;
	private Button btn_right_2;		
	private ListView lv;
	private ArrayList<GroupContactsPOJO> arrList;
	private TcontactsAdapter ta;
	
	private SimplePullDownView mPullDownView;
	/**
	 * True while a pull-down refresh or load-more is running; it stops the progress dialog from
	 * opening, and a handled hit() clears it.
	 */
	private boolean refreshing;
	/**
	 * Paging position sent with each request: 0 on refresh, otherwise the k1 value from the last
	 * successful reply, so load-more continues from there.
	 */
	private int k1;
	/**
	 * Handle for the current request, returned by ReadySkip.findFrd; cancelling the progress
	 * dialog cancels it, and both callbacks drop results once it reports cancelled.
	 */
	private XmlProtocol col;
	private Cursor c;
	/**
	 * Selection received under "newgroupselectcontacts"; it may be null, and on confirm the
	 * checked contacts are merged into it and sent back.
	 */
	public ArrayList<GroupContactsPOJO> arrnewgrouplist;
	private ArrayList<GroupContactsPOJO> cparr;
	public ArrayList<String> allchecklistuid;
	
	private int x1;
	@Override
	protected void doResume() throws Exception {
		
	}

	@Override
	protected void SetUpHeaderViews() {
		
	}

	@Override
	protected int getLayoutID() {
		return R.layout.tcontacts_xml;
	}

	@Override
	protected void setUpViews() {
		
	}
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);	 
	        arrList = new ArrayList<GroupContactsPOJO>();	 
	        // getParcelableArrayListExtra returns null when the extra is absent; the confirm
	        // handler covers that by creating an empty list.
	        arrnewgrouplist = this.getIntent().getParcelableArrayListExtra("newgroupselectcontacts");
	        
	        allchecklistuid = this.getIntent().getStringArrayListExtra("allchecklist");
	       
	        initTopView();
	        refreshing = false;
	        getFind_friendList(false);
	        getContacts();
	    }
	 
	  private void getFind_friendList(boolean isMore) {
			String uid = loginData.uid;
			XMLRequestBodyers.FindFriendXML findfriendxml = new XMLRequestBodyers.FindFriendXML(this, uid, false);
			if (!refreshing) {
				// Dialog id 0 is the cancellable progress dialog built in onCreateDialog, so only
				// the first load shows it.
				showDialog(0);
			}
			findfriendxml.k1 = k1;
			findfriendxml.g1 = 10000;
			findfriendxml.x1 = x1;
			findfriendxml.py = loginData.us;
			findfriendxml.f = "1";
			Find_friendDLG dlg = new Find_friendDLG();
			dlg.isMore = isMore;
			// The previous handle is passed in and replaced by the one findFrd returns.
			ReadySkip groupList = new ReadySkip(dlg, findfriendxml, col, (GroupsAppliction) getApplication());
			col = groupList.findFrd(isMore);
		}
	  
	  @Override
	  protected void onResume() {
		  super.onResume();		  
	  }
	 
//	  将已勾选的联系人在新列表中标记为选中.
	   private void addNewCheckedlist()
	    {
	    	// For each contact checked in the adapter, marks every entry in the newly loaded
	    	// arrList with the same uid as checked, so a selection survives a refresh or page
	    	// load.
	    	for(int ii=0; ii<ta.getOnCheckList().size(); ii++)
	    	{
	    		GroupContactsPOJO pojo = ta.getOnCheckList().get(ii);
	    		for(int j=0; j<arrList.size(); j++)
	    		{ 
	    			if(Tools.stringEquals(pojo.uid,arrList.get(j).uid))		    		
	    		{
	    				arrList.get(j).setChecked(true);
	    	}
	    	}
	    	}
	    }
	 	
	 /**
	  * Records a "send_sms" statistic, then opens an SMS composer addressed to tel; when body is
	  * true the invite text is pre-filled.
	  */
	 public void sendMessage(String tel,boolean body) 
		{
			Util.updateStatistics(this,"send_sms");
			Intent i = new Intent();
			i.setAction(Intent.ACTION_SENDTO);
			i.setData(Uri.parse("sms:"+tel));
			if(body){//加上邀请语
				i.putExtra("sms_body", getString(R.string.invate_string));
			}
			startActivity(i);			
		}
	 
	 public void getContacts() 
		{
			mPullDownView = (SimplePullDownView) findViewById(R.id.find_pull_down_view);
			mPullDownView.setRefreshListioner(this);
			lv = (ListView) findViewById(R.id.Tcontacts_list);
			lv.setCacheColorHint(Color.WHITE);
		
			// The adapter starts on the empty arrList created in onCreate; hit() later hands it
			// each page through setListData.
			ta = new TcontactsAdapter(arrList,this,lv);
			lv.setAdapter(ta);
		}
	 
	 private void initTopView(){
			MListener lis = new MListener();
			btn_left_1 = (Button) findViewById(R.id.btn_left);
			btn_left_1.setOnClickListener(lis);
			btn_right_2 = (Button) findViewById(R.id.btn_right_2);
			btn_right_2.setOnClickListener(lis);
			title = (TextView) findViewById(R.id.title);
			title.setText(R.string.address_friend);
	   }
	 
	 /**
	  * The left button cancels with result 201; btn_right_2 returns the merged selection with
	  * result 200.
	  */
	 class MListener implements OnClickListener {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_left:
					resultFinish();
					break;
				case R.id.btn_right_2:
					cparr= ta.getOnCheckList();
					Intent intent =new Intent();
					if(cparr!=null)
					{
						if(arrnewgrouplist==null)
						{
							arrnewgrouplist=new ArrayList<GroupContactsPOJO>();
						}
						
						// 记下已在列表中的联系人, 合并后再去掉
						ArrayList<GroupContactsPOJO> remvoepojo=new ArrayList<GroupContactsPOJO>();
						// Example: the incoming list holds uid A and the checked list holds A and
						// B; A is recorded, appending gives A, A, B, and removing one A leaves A
						// and B.
						if(arrnewgrouplist.size()>0)
						{
							for(int i = 0; i<cparr.size(); i++)
							{
								for(int j=0; j<arrnewgrouplist.size(); j++)
								{
									if(Tools.stringEquals(cparr.get(i).uid, arrnewgrouplist.get(j).uid))
									{
										remvoepojo.add(cparr.get(i));
									}
								}
							}
						}		
						arrnewgrouplist.addAll(cparr);
						if(remvoepojo.size()>0)
						{
							for(int i=0; i<remvoepojo.size(); i++)
							{
								// remove(Object) drops only the first element equal to the
								// recorded contact by equals, so each recorded entry takes out one
								// copy.
								arrnewgrouplist.remove(remvoepojo.get(i));
							}
						}					
					}	
					
					log.e("tconakkkkkk---"+arrnewgrouplist.toString());
					intent.putParcelableArrayListExtra("TContacts", arrnewgrouplist);
					// Result 200 marks a confirmed selection; the caller reads it from the
					// "TContacts" extra.
					setResult(200,intent);
					finish();
					break;
				}
			}

		}
	 
	 

		@Override
		public void onRefresh() {
			refreshing = true;
			// Resetting k1 restarts paging from the beginning, and the reply is handled as a
			// refresh, not a load-more.
			k1 = 0;
			getFind_friendList(false);
		}

		
		  @Override	     
		    protected Dialog onCreateDialog(int id) { 
		        Dialog dialog = null;
		        switch (id) {      
		        case 0: {
		            ProgressDialog progressdialog = new ProgressDialog(this);
		            progressdialog.setOnCancelListener(new OnCancelListener() {                  
		                    @Override
		                    public void onCancel(DialogInterface dialog) {
		                        try {
		                            // Cancelling the dialog cancels the running request; error()
		                            // and hit() then see col.isCancle() and return early.
		                            if (col != null) {
		                                col.cancle();
		                            }
		                        }
		                        catch (Exception e) {
		                            e.printStackTrace();
		                        }             
		                    }  
		                });
		            dialog = progressdialog;
		            break;
		        }             
		        default:
		            dialog = super.onCreateDialog(id);
		            break;     
		        }                  
		        return dialog;
		    } 

		@Override
		public void onLoadMore() {
			refreshing = true;
			// k1 keeps the value from the last reply, so this request asks for the following page.
			getFind_friendList(true);
		}
		
		
		/**
		 * Receives the outcome of one request; isMore decides whether the load-more or the refresh
		 * indicator is completed.
		 */
		class Find_friendDLG extends HDefaultDialog {
			private boolean isMore;
			private GroupContactsData data;

			@Override
			public void error() {
				// Load-more is switched off before the cancel check, so this happens even for a
				// cancelled request.
				TContactsACT.this.mPullDownView.setHasMore(false);
				if (TContactsACT.this.col.isCancle()) {
					return;
				}
				TContactsACT.this.myDismissDialog(0);
				Toast.makeText(TContactsACT.this.instance, R.string.net_error,
						Toast.LENGTH_SHORT).show();
				if (isMore) {
					TContactsACT.this.mPullDownView.onLoadMoreComplete();
				} else {
					TContactsACT.this.mPullDownView.onRefreshComplete();
				}
			}

			@Override
			public void hit() {
				if (TContactsACT.this.col.isCancle()) {
					return;
				}
				TContactsACT.this.myDismissDialog(0);
				try {
					// If parsing throws, the method returns here after printing the trace, with
					// the dialog already dismissed.
					this.data = TContactsACT.this.dataCreator.getGroupContactsData();
					// arrList is replaced by the new page; addNewCheckedlist then re-marks checked
					// uids in it before the adapter receives it.
					TContactsACT.this.arrList = this.data.list;
					TContactsACT.this.log.d(" data.list.size = " + data.list.size());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (this.data.isOk()) {
					TContactsACT.this.k1 = this.data.k1;
					if (this.isMore) {
						//load处理
						TContactsACT.this.addNewCheckedlist();
						TContactsACT.this.ta.setListData(TContactsACT.this.arrList, true);
						// Example: k1 40 with l1 40 turns load-more off, and k1 20 with l1 40
						// keeps it on.
						TContactsACT.this.mPullDownView.setHasMore(this.data.k1 >= data.l1?false:true);
						TContactsACT.this.mPullDownView.onLoadMoreComplete(Hutils.getTime());
						
					} else {
						TContactsACT.this.addNewCheckedlist();

						TContactsACT.this.ta.setListData(TContactsACT.this.arrList, false);
						TContactsACT.this.mPullDownView.setHasMore(this.data.k1 >= data.l1?false:true);
						TContactsACT.this.mPullDownView.onRefreshComplete(Hutils.getTime());
					}
				} else {
					// When the reply is not ok, the message the server sent in srsh_s4 is shown.
					Toast.makeText(TContactsACT.this.instance, this.data.srsh_s4, Toast.LENGTH_SHORT).show();
					if (isMore) {
						TContactsACT.this.mPullDownView.onLoadMoreComplete();
					} else {
						TContactsACT.this.mPullDownView.onRefreshComplete();
					}
				}
				// Cleared so a later non-pull-down fetch shows the progress dialog again.
				TContactsACT.this.refreshing = false;
			}

		}
		
		
		
		@Override   
		public boolean onKeyDown(int keyCode, KeyEvent event) {      
		    // Back sets result 201 and finishes, and the event is still passed to the superclass.
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		        resultFinish();
		    }
		    return super.onKeyDown(keyCode, event);  
		}        
		
		private void resultFinish() {
			// 201 tells the caller the screen was left without confirming, unlike 200.
			setResult(201);  
            this.finish();
		}
		
}
