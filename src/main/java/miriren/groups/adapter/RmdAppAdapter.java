/*
 * Backs a list of recommended apps in which each row shows an icon, name, description and size,
 * plus one of four states: an installed label, an install button, a progress bar with a
 * percentage, or a download button. getView binds a row through setView. setView picks the state
 * from the installed-package list, from an existing APK in Constants.downpath, and from a
 * percentage computed from AppDownService records against the partial .tmp file. A download click
 * starts a DownloadTask on its own thread, and its progress and completion reach the UI only as
 * messages to the shared handler, which uses isHolderFor to check that the recycled row still
 * shows the same URL. downMap marks URLs being downloaded: download fills it, a finish or failure
 * clears the entry, and the done broadcast replaces the whole map.
 */
package miriren.groups.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.R;
import miriren.groups.db.AppDownService;
import miriren.groups.interfaces.DownloadProgressListener;
import miriren.groups.po.RmdAppPOJO;
import miriren.groups.task.AsyncLoadImageTask;
import miriren.groups.ui.CircularImage;
import miriren.groups.util.AppDownloader;
import miriren.groups.util.Constants;
import miriren.groups.util.HLog;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RmdAppAdapter extends BaseAdapter
{
    private final Activity activity;
	private HLog log;
	
	/**应用推荐的集合**/
	private ArrayList<RmdAppPOJO> rmdApps;
	private LayoutInflater inflater;
	private ButtonClickListener buttonClickListener;
	/**
	 * Every task started by a download click is added here and never removed, so destroy can call
	 * exit on each one.
	 */
	private ArrayList<DownloadTask> downTasks = new ArrayList<DownloadTask>();
	/**
	 * The icon request URL is this prefix, then the item's ns, then parameter; setView builds it
	 * and AsyncLoadImageTask fetches it when no local file decodes.
	 */
	private final String icon_path = "http://img.photo-api.example/api/real/pic?f=jpg&n=";
	private final String parameter = "&w=50&h=50&p=80";
	
	/**appDown文档完成广播**/
	private AppDownDoneReceiver appDownDoneReceiver;
	
	/**正在下载任务的映射，用于分辨当前下载的任务**/
	private HashMap<String, String> downMap;
	
	/**
	 * The pattern has no fraction digits and a literal trailing space, so 37.6 becomes "38 ";
	 * every reader trims before matching or parsing.
	 */
	private DecimalFormat df;
	
	/**图标的软引用缓存**/
	private HashMap<String, SoftReference<Bitmap>> mImageCache;
	
	/**
	 * Codes for msg.what; handleMessage has no case for ERR, so the message sent on a failed
	 * download falls to default and changes nothing.
	 */
	private final int ERR = -1;
	private final int DOWNLOADING = 1;
	
	/**apk完成安装**/
	private final int APK_INSTALL = 2;
	
	/**下载完成**/
	private final int DOWNFINISH = 3;
	
	public RmdAppAdapter(ArrayList<RmdAppPOJO> rmdApps,Activity activity) {
		this.rmdApps = rmdApps;
		this.activity = activity;
		initDownReceiver();
		//注册文件下载完成的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.app.down.done");
        // Listens for the same action that AppDownDoneReceiver checks; destroy must run later to
        // unregister it.
        Util.registerOwnReceiver(activity, appDownDoneReceiver, filter);
        if(inflater==null) inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        downMap = new HashMap<String, String>();
        df = new DecimalFormat("# ");
        log = new HLog(this);
	}
	
	private void initDownReceiver(){
        appDownDoneReceiver = new AppDownDoneReceiver();
	}
	
	/**
	 * Swaps the list reference and redraws; positions already stored as view tags are then checked
	 * against the new list by isHolderFor.
	 */
	public void setData(ArrayList<RmdAppPOJO> rmdApps){
		this.rmdApps = rmdApps;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return rmdApps.size();
	}

	@Override
	public Object getItem(int position) {
		return rmdApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when there is no view to reuse; a reused view carries its ViewHolder in
		// its tag, and setView rebinds every field, so nothing from the previous row stays
		// visible.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = initView(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}

	private View initView(ViewHolder holder){
		View convertView = inflater.inflate(R.layout.app_down_item, null); 
		holder.iv_rmdapp_icon = (CircularImage) convertView.findViewById(R.id.iv_rmdapp_icon); 
		holder.tv_rmdapp_name = (TextView) convertView.findViewById(R.id.tv_rmdapp_name);
		holder.tv_rmdapp_description = (TextView) convertView.findViewById(R.id.tv_rmdapp_description);
		holder.tv_rmdapp_size = (TextView) convertView.findViewById(R.id.tv_rmdapp_size);
		holder.bt_rmdapp_download = (Button) convertView.findViewById(R.id.bt_rmdapp_download);
		holder.bt_rmdapp_install = (Button) convertView.findViewById(R.id.bt_rmdapp_install);
		holder.pg_down_percent = (ProgressBar) convertView.findViewById(R.id.pg_down_percent); 
		holder.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
		holder.fl_percent = (FrameLayout) convertView.findViewById(R.id.fl_percent);
		holder.tv_apk_installed = (TextView) convertView.findViewById(R.id.tv_apk_installed);
		convertView.setTag(holder); 
		return convertView;
	}
	private void setView(int position,ViewHolder holder){
		// All four state widgets are set to GONE first, then only one is shown, tested in order:
		// app installed, APK already in Constants.downpath, a known percent, otherwise the plain
		// download button.
		final RmdAppPOJO rmdApp = rmdApps.get(position);
		final String rmdapp_icon_path = icon_path+rmdApp.ns+parameter;
		// The icon cache key is the part of ns after its last slash, e.g. "a/b/c.png" gives
		// "c.png"; with no slash, lastIndexOf is -1 and all of ns is used.
		final String iconname = rmdApp.ns.substring(rmdApp.ns.lastIndexOf("/")+1, rmdApp.ns.length());
		//初始化
		mImageCache = new HashMap<String, SoftReference<Bitmap>>();
		// The position tags let async image callbacks and handler messages tell whether this row
		// still shows the same item after recycling.
		holder.iv_rmdapp_icon.setTag(position);
		holder.fl_percent.setTag(position);
        final String url = rmdApp.url;
        final int id = position;
        holder.fl_percent.setVisibility(View.GONE); 
        holder.bt_rmdapp_download.setVisibility(View.GONE);
        holder.bt_rmdapp_install.setVisibility(View.GONE); 
        holder.tv_apk_installed.setVisibility(View.GONE); 
        //这块要考虑从新打开APP进来后，正在下载的APK显示
        String downLoadLength = getDownLoadLength(url);
        // A percent counts only if it is all digits after trimming; with no .tmp file the length
        // is 0, the division gives NaN or infinity, the formatted text fails this test and speed
        // stays empty.
        boolean b = Pattern.matches("[0-9]+", downLoadLength.trim());
        String speed = "";
        if(b) speed =downLoadLength;
        final String apkName = getApkName(url);
        //判断是否安装，安装按钮不在显示。否则判断是否已经下载完，如果已下载，显示安装按钮，否则显示正在下载
        if(isInstallApk(rmdApp.w))
        {
        	holder.tv_apk_installed.setVisibility(View.VISIBLE);
        	holder.tv_apk_installed.setText(R.string.apk_install);
        }
        else if(Tools.isExistApk(apkName)){
        	holder.bt_rmdapp_install.setVisibility(View.VISIBLE);
        	// Installation runs on a new thread and the result of apkInstall is ignored here,
        	// unlike the listener set after a finished download, which redraws on success.
        	holder.bt_rmdapp_install.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					try {
						new Thread(){ 
						    public void run() {   
							    File file = new File(Constants.downpath,apkName);
							    apkInstall(file); 
							}
						 }.start(); 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
        }else if(!Tools.isEmpty(speed))
        {
        		holder.bt_rmdapp_download.setVisibility(View.VISIBLE);
        		holder.fl_percent.setVisibility(View.VISIBLE);
        		holder.tv_result.setText(speed+"%");	
        		try {
					// speed keeps its trailing space, so it is trimmed before parsing; a parse
					// failure only skips the bar update.
					holder.pg_down_percent.setProgress(Integer.valueOf(speed.trim())); 
				} catch (Exception e) {e.printStackTrace();}
		} 
        else{
        	holder.bt_rmdapp_download.setVisibility(View.VISIBLE);
        }
        //取值
        SoftReference<Bitmap> softBitmap;
		// A hit whose bitmap the garbage collector has cleared is treated like a miss and loaded
		// again.
		if (mImageCache.containsKey(iconname)) {
			softBitmap = mImageCache.get(iconname);
			if (null != softBitmap && softBitmap.get() != null ) {
				
				holder.iv_rmdapp_icon.setImageBitmap(softBitmap.get());
			} else {
				loadImage(holder, rmdApp.ns, rmdapp_icon_path, iconname,id);
			}
		} else {
			loadImage(holder, rmdApp.ns, rmdapp_icon_path, iconname,id);
        }
		holder.tv_rmdapp_name.setText(rmdApp.w);
		holder.tv_rmdapp_description.setText(rmdApp.w2);
		holder.tv_rmdapp_size.setText(rmdApp.s);
		// A new listener is made on every bind but kept in one field, so buttonClickListener
		// refers to the most recently bound row only.
		buttonClickListener = new ButtonClickListener(url,position,holder);
		holder.bt_rmdapp_download.setOnClickListener(buttonClickListener);
	}
	
	private void loadImage(final ViewHolder holder,String ns,String rmd_icon_path,final String iconname,final int id){
		// A local file named by ns is tried first; only when it fails to decode is the icon
		// fetched from the built URL, with the default icon shown meanwhile.
		Bitmap bitmap= BitmapFactory.decodeFile("/sdcard/DCIM/.Camera0"+File.separator+ns);
		if(bitmap!=null){
			SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);
			mImageCache.put(iconname, softBitmap);
			holder.iv_rmdapp_icon.setImageBitmap(bitmap);
		}else{
			AsyncLoadImageTask task = new AsyncLoadImageTask(ns,new AsyncLoadImageTask.LoadImageCallBack(){
				int postion = id;
				@Override
				public void beforeImageLoad() {
					holder.iv_rmdapp_icon.setImageResource(R.drawable.icon);
				}
				@SuppressWarnings("rawtypes")
				@Override
				public void afterImageLoad(Bitmap result) {
					// Applies the result only if the ImageView's tag still equals the position
					// this load started for, so a row recycled to another item keeps its own icon.
					if(postion==(Integer)holder.iv_rmdapp_icon.getTag()){
						if (result != null) {
							holder.iv_rmdapp_icon.setImageBitmap(result);
							SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(result);
							mImageCache.put(iconname, softBitmap);
						}else {
							holder.iv_rmdapp_icon.setImageResource(R.drawable.icon);
						}
					}
				}
				
			});
			task.execute(rmd_icon_path);
		}
	}
	
	/**
	 * 发送广播
	 */
	private void sendTaskBroad(String path,String downSize,String action){
		Intent intent = new Intent();
		intent.setAction(action);
		Bundle bundle = new Bundle();
		bundle.putString("down_url", path);
		bundle.putString("down_task", downSize);
		intent.putExtras(bundle);
		activity.sendBroadcast(intent);
	}
	
	/**
	 * 通过handler更新下载进度、下载完成和安装后的UI
	 */
	private Handler handler = new Handler() {  
		@SuppressWarnings("static-access")  
		@Override  
		public void handleMessage(Message msg) {
			// APK_INSTALL has no break and falls into DOWNLOADING; its message from the install
			// thread carries no obj, so only notifyDataSetChanged takes effect.
			switch (msg.what) {
			case APK_INSTALL:
				notifyDataSetChanged();
			case DOWNLOADING:
				ViewHolder vHolder = (ViewHolder)msg.obj;
				// Progress is drawn only if the row's position tag still maps to the message URL,
				// e.g. a holder recycled from position 2 to 9 ignores updates for item 2's
				// download.
				if(vHolder!=null && isHolderFor(vHolder, msg.getData().getString("url"))){
					//显示正在下载
					String size = msg.getData().getString("processSize");
					log.d("size="+size);
					vHolder.fl_percent.setVisibility(View.VISIBLE);
					vHolder.pg_down_percent.setProgress(Integer.valueOf(size.trim()));	
            		vHolder.tv_result.setText(size+"%");
				}
				break;
			case DOWNFINISH:
				holdDownFinish(msg);
				break;
			default:break;
			}
		} 

		/**处理文件下载完成**/
		private void holdDownFinish(Message msg){
			//隐藏下载按钮，
			ViewHolder vHolder = (ViewHolder)msg.obj;
			// After the same row check, the download button and progress frame give way to the
			// install button, whose thread posts APK_INSTALL on success so the list redraws and
			// the row can switch to the installed label.
			if(vHolder!=null && isHolderFor(vHolder, msg.getData().getString("url"))){
				String path = msg.getData().getString("url");
        		final String apkName = getApkName(path);
        		
        		//显示安装按钮
				vHolder.bt_rmdapp_download.setVisibility(View.GONE);
				vHolder.bt_rmdapp_install.setVisibility(View.VISIBLE);
				FrameLayout  fl = vHolder.fl_percent;
				fl.setVisibility(View.GONE);
				vHolder.bt_rmdapp_install.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						try {
							new Thread(){ 
							    public void run() {  
								    File file = new File(Constants.downpath,apkName);
								    boolean installed = apkInstall(file); 
								    if(installed){
										Message msg = Message.obtain();
										msg.what=APK_INSTALL;
										handler.sendMessage(msg); 
									}
								}
							 }.start(); 
						} catch (Exception e) {
							e.printStackTrace();
						}
					}	
				});
			}
		}
	};
	
	/**
	 * 安装APK
	 * @param file 文件名
	 */
	public boolean apkInstall(File file){
		// Returns true as soon as the installer activity starts, not when installation ends; any
		// exception from building or starting the intent gives false.
		boolean installed = false;
		try {
			Intent intent = new Intent(); 
	        // 执行动作 
	        intent.setAction(Intent.ACTION_VIEW); 
	        // 执行的数据类型 
	        intent.setDataAndType(Uri.fromFile(file), 
	            "application/vnd.android.package-archive"); 
	        activity.startActivity(intent);
	        installed =true;
		} catch (Exception e) {
		} 
		return installed;
	}
	
	/** 
	 * 检查apk是否已安装
	 */
	public Boolean isInstallApk(String name){
		// Matches by substring of each installed app's label, e.g. name "Map" matches a label
		// "Maps Pro"; the first match returns true.
		PackageManager packageManager = activity.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(8);
		for(PackageInfo pack : packageInfos) {
		    if(packageManager.getApplicationLabel(pack.applicationInfo).toString().contains(name)){
		    	return true;
		    }
		}
		return false;
	}
	
	/**
	 * 获取APK名字
	 * @param path APK下载地址
	 */
	public String getApkName(String path){
		 // Everything after the last '=' is the file name, e.g. "...?f=game.apk" gives "game.apk";
		 // with no '=' the whole path is returned, and the same name is used for the .tmp file.
		 return path.substring(path.lastIndexOf("=")+1);
	}
	
	/**
	 * Called once when the list goes away: it unregisters the receiver and asks the last bound
	 * listener's task and every task in downTasks to exit.
	 */
	public void destroy(){
		activity.unregisterReceiver(appDownDoneReceiver);
		if(buttonClickListener!=null){
			buttonClickListener.exit();
			log.d("exit download");
		}
		for(DownloadTask t : downTasks){
			t.exit();
		}
	}
	
	/**
	 * 移除下载任务的映射
	 * @param path 下载地址
	 */
	private void removeMapTask(String path){
		// Runs on download threads when a download ends or fails, after which a new click on that
		// URL may start it again.
		if(downMap.containsKey(path)){
			downMap.remove(path);
		}
	}
	
	private boolean isHolderFor(ViewHolder holder,String url){
		Object tag = holder.fl_percent.getTag();
		// False when the tag is not a position inside the current list or that item's URL differs,
		// so a shrunk list or a stale tag draws nothing.
		return tag instanceof Integer && (Integer)tag < rmdApps.size()
				&& Tools.stringEquals(rmdApps.get((Integer)tag).url, url);
	}
	
	/**获取已下载的百分比**/
	private String getDownLoadLength(String url)
	{
		// Sums the values AppDownService holds for the URL and divides by the length of the
		// name.tmp file, e.g. 300000 of 1200000 bytes formats as "25 ".
		int downsize = 0;
		AppDownService appDownService = new AppDownService(activity);
		Map<Integer,Integer> map = appDownService.getData(url);
		for(Map.Entry<Integer, Integer> entry : map.entrySet()){
			int cache = entry.getValue();
			downsize += cache;
		}
		String apkName = getApkName(url);
		File file = new File(Constants.downpath, apkName+".tmp");
		String processSize = df.format((float) downsize / file.length()*100);
		return processSize;
	}
	
	/**
     * 文件下载完成广播接收者
     */
    private class AppDownDoneReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Tools.stringEquals("com.app.down.done", intent.getAction())){
				Bundle bundle = intent.getExtras();
				// The whole map is replaced by the one sent under "down_map", so entries added
				// here by download are kept only if the sender included them; the redraw then
				// rebinds every row.
				downMap = (HashMap<String, String>) bundle.getSerializable("down_map");
				notifyDataSetChanged();
			}
		}
    }
	
    /**
     * 下载按钮的侦听
     *
     */
	public final class ButtonClickListener implements View.OnClickListener{
		private String path;
		private int position;
		private ViewHolder viewHolder;
		private DownloadTask task;
		public ButtonClickListener(String path,int position,ViewHolder viewHolder){
			this.path = path;
			this.position = position;
			this.viewHolder = viewHolder;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_rmdapp_download:
				// A URL already in downMap only shows a toast, so a second click cannot start a
				// second task for it; otherwise external storage must be mounted before anything
				// starts.
				if(downMap!=null&&downMap.size()>0&&downMap.containsKey(path)){
					Toast.makeText(activity, R.string.downloadding, Toast.LENGTH_SHORT).show();
				}else{
					if (Tools.stringEquals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
						FrameLayout fl_percent =viewHolder.fl_percent;
						fl_percent.setVisibility(View.VISIBLE);	
						download(path, new File(Constants.downpath));	
						viewHolder.bt_rmdapp_download.setEnabled(false);
	            	}else {
	            		Toast.makeText(activity,R.string.sdcard_exception, Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:break;
			}
		}
		public void exit(){
			if(task!=null) task.exit();
		}
		
		/**开始下载线程**/
		private void download(String path,File saveDir){
			// The task is registered for destroy, run on its own thread, and its path then marked
			// as downloading in downMap.
			task = new DownloadTask(path, saveDir,viewHolder);
			downTasks.add(task);
			new Thread(task).start();
			downMap.put(path, "0");
		}
	}
	
	/**
	 * Holds a row's views so findViewById runs only when the row is inflated.
	 */
	class ViewHolder{
		CircularImage iv_rmdapp_icon; 
		TextView tv_rmdapp_name;
		TextView tv_rmdapp_description;
		TextView tv_rmdapp_size;
		Button bt_rmdapp_download;
		Button bt_rmdapp_install;
		ProgressBar pg_down_percent;  
		TextView tv_result;
		FrameLayout fl_percent;
		TextView tv_apk_installed;
	}
		
    /**
     * 下载线程
     *
     */
	public class DownloadTask implements Runnable{
		public String path;
		private File saveDir;
		private AppDownloader loader;
		private ViewHolder viewHolder;
		public String downSize;
		public DownloadTask(){
			
		}
		public DownloadTask(String path,File saveDir,ViewHolder viewHolder){
			this.path = path;
			this.saveDir =saveDir;
			this.viewHolder = viewHolder;
		}
		/*退出下载*/
		public void exit(){
			if(loader!=null) loader.exit();
		}
		@Override
		public void run() {
			try {
				// The loader is created inside run, so a failure while setting up or reading the
				// file size lands in the catch below.
				loader =new AppDownloader(activity,path,saveDir,3);
				final int fileSize = loader.getFileSize();//获取文件的长度
				loader.download(new DownloadProgressListener(){
					@Override
					public void onDownloadSize(int size) {
						// Bytes received become a percent string, e.g. 256 of 1024 gives "25 ";
						// fileSize is read once before the download starts.
						String processSize = df.format((float) size/fileSize*100);
						Message msg = new Message();
		        		msg.what = DOWNLOADING;
		        		msg.getData().putString("processSize", processSize);
		        		msg.getData().putString("url", path);
		        		msg.obj = viewHolder;
		        		handler.sendMessage(msg); 
		        		downSize = processSize;
					}
					
					@Override
					public void onDownFinish() {
						Message msg = new Message();
		        		msg.what = DOWNFINISH;
		        		msg.getData().putString("url", path);
		        		msg.obj = viewHolder;
		        		downSize = "100";
		        		handler.sendMessage(msg);
		        		// The path leaves downMap only after the finish message has been queued.
		        		removeMapTask(path);
					}
				});
				
			}catch (Exception e) {
            	e.printStackTrace();
            	// On failure the path is freed and the button that the click disabled is
            	// re-enabled through handler.post, since views are changed on the handler's thread
            	// rather than this one.
            	removeMapTask(path);
            	handler.post(new Runnable(){
            		@Override
            		public void run() {
            			viewHolder.bt_rmdapp_download.setEnabled(true);
            		}
            	});
            	 handler.sendMessage(handler.obtainMessage(ERR));
            }	
		}
	}
}
