/*
 * Shows a list of recommended apps, each row with an icon, name, details, size and a
 * download/install button, and starts, restarts or installs each app's download from a touch on
 * that row. getView recycles rows through a ViewHolder and rebinds every row with initHolderInfo,
 * which picks the button state from the stored download progress, the downloaded file and the
 * installed apps. A touch goes to the listener from onTouch, which either installs the downloaded
 * file or starts a ProdectsCommendDownAsy task and records it in the application's apkDownTasks
 * list. Running tasks report through ViewHolder.refresh, and a full rebind follows when a download
 * reaches 100.
 */
package miriren.groups.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.po.ProductsCommendPOJO;
import miriren.groups.util.Constants;
import miriren.groups.util.DBUtil;
import miriren.groups.util.HLog;
import miriren.groups.util.ProdectsCommendDownAsy;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProdectsCommendAdapter extends BaseAdapter {

	Activity activity;
	private GroupsAppliction appliction;
	public static ArrayList<TextView> arrText = new ArrayList<TextView>();
	/**
	 * Names of apps whose download was started from this adapter; touches on these rows are
	 * ignored. The list is static, so all instances share it, and the constructor replaces it with
	 * an empty one.
	 */
	public static ArrayList<String> apkDown = new ArrayList<String>();
	private ListView mylist;
	/**
	 * Last progress text written by any row, shared by all rows rather than kept per row.
	 */
	private String firstSpeed;
	private HLog log;

	public ProdectsCommendAdapter(LayoutInflater inflater,
			List<ProductsCommendPOJO> list, Activity activity, ListView mylist) {
		super();
		this.inflater = inflater;
		this.pcplist = list;
		this.mylist=mylist;
		this.activity = activity;
		apkDown = new ArrayList<String>();
		appliction = (GroupsAppliction) activity.getApplication();
		log = new HLog(this);
	}

	LayoutInflater inflater;
	List<ProductsCommendPOJO> pcplist;

	@Override
	public int getCount() {
		return pcplist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ProductsCommendPOJO; callers read pcplist directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    boolean isDownning=false;
	/**
	 * Any message rebinds every visible row; initHolderInfo posts one 5 s after binding a row with
	 * stored progress, so such rows refresh every 5 s while the stored speed is non-empty.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			notifyDataSetChanged();
		};
	};
	boolean isRefresh=false;
	@Override
	public View getView(int pos, View view, ViewGroup arg2) {	
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.products_commend_list_item, null);
			holder = new ViewHolder();
			initHolder(holder, view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			
		}
			// Runs for new and recycled views alike, because a recycled view still shows the
			// previous row's state.
			initHolderInfo(holder, pos);		

		return view;
	}

	/**
	 * 判断程序是否已经安装
	 * 
	 * @param pname
	 * @return
	 */
	public Boolean isInstallApk(String pname) {
		boolean bRet = false;
		PackageManager packageManager = activity.getPackageManager();
		List<PackageInfo> packageInfos = activity.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		// Matches on the application label, not the package name, and returns on the first label
		// that contains pname as a substring.
		for (PackageInfo info : packageInfos) {
			String packgeName = packageManager.getApplicationLabel(info.applicationInfo)
					.toString();
			if (packgeName.contains(pname)) {
				return true;
			}
		}
		return bRet;
	}

	public class ViewHolder {
		AsyncImageView products_item_icon;
		TextView products_item_name, products_item_details, products_item_size;
		Button products_down;
		public TextView products_Shudu;
		View downLL;
		private String apkName;

		public ViewHolder() {
		}

		/**
		 * Called with a download percentage; the button and its container stay disabled until
		 * process is exactly 100. At 100 the app leaves apkDown and the whole list is rebound, so
		 * the row can switch to its install state.
		 */
		public void refresh(int process) {
			isRefresh=true;
			firstSpeed = process + "%";
			products_Shudu.setVisibility(View.VISIBLE);
			products_Shudu.setText(process + "%");
			products_down.setEnabled(false);
			downLL.setEnabled(false);
			if (process == 100) {
				if (apkDown.contains(apkName)) {
					apkDown.remove(apkName);
				}
				products_down.setEnabled(true);
				downLL.setEnabled(true);
				notifyDataSetChanged();
			}
			log.d("apkName:"+apkName+", refresh:"+firstSpeed);
		}

	}

	private void initHolderInfo(final ViewHolder holder, final int pos) {
		// Resets to the plain download look first; the checks below may override it, and later
		// checks win. An installed app hides the button even when its file also exists.
		holder.products_down.setVisibility(View.VISIBLE);
		holder.products_down
				.setBackgroundResource(R.drawable.pdown);
		holder.products_down.setText("");
		holder.products_Shudu.setVisibility(View.GONE);
		final ProductsCommendPOJO pcp = pcplist.get(pos);
		// Kept so refresh can remove this name from apkDown when the download finishes.
		holder.apkName = pcp.getW();
		String speed = DBUtil.selectProdectsCommendDownSpeed(activity, pcp.getW());
		if (!Tools.isEmpty(speed)) {
			firstSpeed = speed;
			handler.sendEmptyMessageDelayed(0, 5000);
			holder.products_Shudu.setVisibility(View.VISIBLE);
			holder.products_Shudu.setText(firstSpeed + "%");
		}
		if (Tools.isExistApk(pcp.getW())) {
			holder.products_Shudu.setVisibility(View.GONE);
			holder.products_down
					.setBackgroundResource(R.drawable.install);
			holder.products_down.setText(R.string.install);
		}
		if (isInstallApk(pcp.getW())) {
			holder.products_down.setVisibility(View.GONE);
			holder.products_Shudu.setVisibility(View.VISIBLE);
			holder.products_Shudu.setText(R.string.apk_install);
		}

		if (pcp.getNs() != null && pcp.getNs().length() > 0) {
			String url = "http://img.photo-service.example/api/real/pic?f=jpg&n="
					+ pcp.getNs() + "&w=50&h=50&p=80_" + pcp.getNs();
			// Both branches set the icon's url, so a recycled row never keeps the previous row's
			// url.
			holder.products_item_icon.setUrl(url);
		} else {
			holder.products_item_icon.setUrl(null);
		}
		if (pcp.getW() != null) {
			holder.products_item_name.setText(pcp.getW());
		}
		if (pcp.getW2() != null) {
			holder.products_item_details.setText(pcp.getW2());
		}
		if (pcp.getS() != null) {
			holder.products_item_size.setText(pcp.getS());
		}
	}

	private void initHolder(ViewHolder holder, View view) {
		holder.products_item_icon = (AsyncImageView) view
				.findViewById(R.id.products_item_icon);
		holder.products_item_name = (TextView) view
				.findViewById(R.id.products_item_name);
		holder.products_item_details = (TextView) view
				.findViewById(R.id.products_item_details);
		holder.products_item_size = (TextView) view
				.findViewById(R.id.products_item_size);
		holder.downLL = view.findViewById(R.id.downLL);
		holder.products_Shudu = (TextView) view
				.findViewById(R.id.products_Shudu);
		holder.products_Shudu.setVisibility(View.VISIBLE);
		holder.products_down = (Button) view.findViewById(R.id.products_down);
		holder.products_down.setFocusable(true);
		holder.products_down.setFocusableInTouchMode(true);

		// The button and its surrounding view share one listener built for this holder, so a touch
		// on either acts the same.
		holder.products_down.setOnTouchListener(onTouch(holder));

		holder.downLL.setFocusable(true);
		holder.downLL.setFocusableInTouchMode(true);
		holder.downLL.setOnTouchListener(onTouch(holder));

	}

	private View.OnTouchListener onTouch(final ViewHolder holder) {
		return new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// a tap acts once, on its first touch (the others would start the install again)
				if (arg1.getAction() != MotionEvent.ACTION_DOWN) {
					return true;
				}
				 int headerCount = mylist
				 .getHeaderViewsCount();
				// The row's position comes from the touched view rather than the bind position,
				// since recycled holders move between rows. Header views are subtracted to index
				// pcplist.
				int pos = mylist.getPositionForView(arg0) - headerCount;
				 final ProductsCommendPOJO pcp = pcplist.get(pos);
					// Rejects names that would place the apk outside the download directory; the
					// touch is still consumed.
					if (!isInDownPath(pcp.getW())) {
						return true;
					}
					if (Tools.isExistApk(pcp.getW())) {
						installApk(Constants.downpath + pcp.getW() + ".apk");
						 return true; 
					}
					if (apkDown.contains(pcp.getW())){
						return true;
					}
				 apkDown.add(pcp.getW());

				ProdectsCommendDownAsy apkDowns = null;
				boolean isClicked=false;
				 // A task already registered under this file name is cancelled and replaced, so at
				 // most one task per name stays in apkDownTasks.
				 for (int i = 0, size = appliction.apkDownTasks.size(); i < size; i++) {
					 apkDowns = appliction.apkDownTasks.get(i);
				 
					 if (Tools.stringEquals(pcp.getW(),apkDowns.fileName)) {

					 apkDowns.isDowning = false;
					 apkDowns.cancel(true);
					 isClicked = true;
					 break;

					 }
				 
				 }
			 
				 if (isClicked) {
				 appliction.apkDownTasks.remove(apkDowns);
				 }
			 ProdectsCommendDownAsy pcda = new ProdectsCommendDownAsy(activity,
			 holder, pcp.getUrl(), pcp.getW(), pos);

				 // The task gets the holder so it can report progress through refresh.
				 pcda.execute();

				 appliction.apkDownTasks.add(pcda);
				 return true;
			}
		};
	}

	/**
	 * Compares the canonical parent directories of a fixed probe file and of name + ".apk". For
	 * example "app" resolves to the download directory and passes, while "sub/app" or a name with
	 * "../" resolves elsewhere and fails. A null name or an IOException also returns false.
	 */
	private static boolean isInDownPath(String name) {
		if (name == null) {
			return false;
		}
		try {
			File base = new File(Constants.downpath + "a.apk").getCanonicalFile().getParentFile();
			File target = new File(Constants.downpath + name + ".apk").getCanonicalFile().getParentFile();
			return base != null && base.equals(target);
		} catch (IOException e) {
			return false;
		}
	}

	public void installApk(String path) {
		File TheFile = new File(path);
		Intent intent = new Intent();
		// Needed because the context may start the viewer outside its own task stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);

		// This MIME type makes Android's package installer handle the file.
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(TheFile), type);
		activity.startActivity(intent);
	}

}
