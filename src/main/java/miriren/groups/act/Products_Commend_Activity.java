/*
 * Lists recommended products in a pull-down refresh list. onCreate sets up the title bar and the
 * list, then calls getProducts_Commends, which shows progress dialog 0 and starts the request
 * through ReadySkip. ReadySkip gets a ParoductsDialog callback and returns the XmlProtocol kept in
 * col. Cancelling the dialog calls col.cancle(). On success, hit() copies the parsed items from
 * dataCreator into arrlist, which the adapter shares, and refreshes the list; on error it ends the
 * refresh and shows a toast. A pull-down repeats the same request.
 */
package miriren.groups.act;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.ProdectsCommendAdapter;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.ProductsCommendPOJO;
import miriren.groups.ui.SimplePullDownView;
import miriren.groups.util.HDDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;

import java.util.ArrayList;

public class Products_Commend_Activity extends Activity implements SimplePullDownView.OnRefreshListioner {
	private SimplePullDownView mPullDownView;
	private ListView mListView;
	/**
	 * Backing list owned by this activity and handed to the adapter; it is refilled in place so
	 * the adapter's reference stays valid.
	 */
	private ArrayList<ProductsCommendPOJO> arrlist;
	private ProdectsCommendAdapter prodectsCommendAdapter;
	private XmlProtocol col;
	private DataCreator dataCreator;
	private TextView title;
	private Button btn_right_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataCreator = Hutils.getDataCreator(getApplication());
		setContentView(R.layout.products_commend);
		init();
	}

	private void init() {
		initTop();
		initView();
		getProducts_Commends();
	}

	private void initView() {
		mPullDownView = (SimplePullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setRefreshListioner(this);
		mListView = (ListView) findViewById(R.id.list);
		// A white cache colour hint matches the list background while scrolling.
		mListView.setCacheColorHint(0xFFFFFFFF);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		LayoutInflater lif = LayoutInflater.from(this);
		arrlist = new ArrayList<ProductsCommendPOJO>();
		prodectsCommendAdapter = new ProdectsCommendAdapter(lif, arrlist, this, mListView);
		mListView.setAdapter(prodectsCommendAdapter);
	}

	private void initTop() {
		title = (TextView) findViewById(R.id.title);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText(R.string.app_commend);
		btn_right_2 = (Button) findViewById(R.id.btn_right_2);
		// the download list, which resumes stopped downloads
		btn_right_2.setBackgroundResource(R.drawable.pdown);
		btn_right_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Products_Commend_Activity.this, ApplicationDownACT.class));
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.loading));
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		switch (id) {
			case 0:
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						try {
							col.cancle();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				break;
			case 1:
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						try {
							col.cancle();
						} catch (Exception e) {
						}
					}
				});

				break;

			default:
				pd = null;
				break;
		}
		return pd;
	}

	class ParoductsDialog extends HDDialog {

		@Override
		public void hit() {
			// The list is refilled before the dialog closes and the pull-down header is stamped
			// with the current time.
			initList();
			myDismissDialog();
			mPullDownView.onRefreshComplete(Hutils.getTime());
			try {
				dataCreator.getProdectsCommendData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reattaches the adapter if the list has none; otherwise tells it that arrlist
			// changed.
			if (mListView.getAdapter() == null) {
				mListView.setAdapter(prodectsCommendAdapter);
			} else {
				prodectsCommendAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void error() {
			myDismissDialog();
			// The no-argument form ends the refresh without updating the time shown.
			mPullDownView.onRefreshComplete();
			Toast.makeText(Products_Commend_Activity.this, R.string.refresh_failure, Toast.LENGTH_SHORT).show();
		}

	}

	public void getProducts_Commends() {
		showDialog(0);
		XMLRequestBodyers.Products_CommendXML pcx = new XMLRequestBodyers.Products_CommendXML(this);
		// ReadySkip receives the col from any earlier request, and col is then replaced by the
		// protocol for this one.
		ReadySkip pclist = new ReadySkip(new ParoductsDialog(), pcx, col, ((GroupsAppliction) getApplication()));
		col = pclist.getProdectsCommend();
	}

	private void initList() {
		try {
			// Clearing first stops repeated refreshes from appending duplicates; if reading the
			// data throws, the list stays empty after the clear.
			arrlist.clear();
			arrlist.addAll(dataCreator.getProdectsCommendData().getProdectsCommendItem());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows when returning, for example from the download screen, without fetching
		// again.
		prodectsCommendAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {
		getProducts_Commends();
	}

	private void myDismissDialog() {
		// dismissDialog throws if dialog 0 was never shown, so the exception is swallowed to make
		// repeated or early dismissal harmless.
		try {
			dismissDialog(0);
		} catch (Exception e) {
		}
	}

}
