/*
 * Picks a place and returns it to the caller with result code 100 under the "place" extra; the
 * back key returns the current selection the same way. On start it reads an optional incoming
 * place, whose address becomes default search text, and a place type "ctp" that defaults to "1".
 * It also starts location and registers a location receiver. Typed text triggers a search request,
 * and a location fix with no default text triggers a nearby-list request. Both go through
 * pullListData, and their replies reach lisMapDialog, which rebuilds the list. Tapping a category
 * "2" row offers to add the typed text as a new place. Adding needs nonzero coordinates, so
 * without a fix isADD postpones it until the next fix arrives from either the handler or the
 * broadcast receiver.
 */
package miriren.groups.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.ComposePlaceAdapter;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.ComposePlaceHandler;
import miriren.groups.parser.IXMLRequestBodyer;
import miriren.groups.parser.MFoursquarePlaceData;
import miriren.groups.parser.PullData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.FoursquarePlace;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.HDDialog;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;
import miriren.groups.util.location.LocationHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ComposePlaceACT extends BaseACT{
	
	private ListView listView;
	private MFoursquarePlaceData listMapData;
	private XmlProtocol lisMapProtocol;
	private XmlProtocol addPlaceProtocol;
	private ComposePlaceAdapter adapter;
	private GroupsAppliction groupsApp;
	/**
	 * A value of 0 means no fix yet; addPlace and the add-confirm callback treat either coordinate
	 * being 0 as missing.
	 */
	private double latitude  = 0;
	private double longitude = 0;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private FoursquarePlace selectedPlace;
	private String placeType;
	private EditText editText;
	private String title;
	boolean isLocation = false;
	boolean initResult = true;
	private LocationHelper location;
	private LocationBroadcastReceiver locationBroadcastReceiver;
	/**
	 * Set when the user confirms an add before a fix exists; the next fix calls addPlace and
	 * clears it.
	 */
	private boolean isADD = false;
	/**
	 * Address of the incoming place; it pre-fills the search box and stops a fix from loading the
	 * nearby list.
	 */
	private String def;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupsApp = (GroupsAppliction) this.getApplication();
		selectedPlace =(FoursquarePlace)getIntent().getSerializableExtra("place");
		if(selectedPlace != null){
			def = selectedPlace.address;
		}
		// LocationHelper reports back through locationHandler with message 100 on failure and 103
		// with coordinates.
		location = new LocationHelper(instance, locationHandler);
		initData();
		initView();
		initLocationBroadcastReceiver();
		initLocation();
		// The progress dialog uses processBack, so cancelling it cancels the pending list request.
		initDialog();
	}

	private void initLocation() {
		location.startLocation();
	}

	private void initLocationBroadcastReceiver() {
		locationBroadcastReceiver = new LocationBroadcastReceiver();
		IntentFilter filter = new IntentFilter();		
		filter.addAction("LOCATION_BETTER");
		filter.addAction("LOCATION_ERROR");
		Util.registerOwnReceiver(this, locationBroadcastReceiver, filter);
	}

	private void delLocationBroadcastReceiver(){
		unregisterReceiver(locationBroadcastReceiver);
	}

	private void initData() {
		placeType = getIntent().getStringExtra("ctp");
		if(placeType == null){
			placeType = "1";
		}
	}

	private void initDialog() {
		progressDialog = dialogUtils.showProcessDialog(getString(R.string.compose_place_loading),processBack, 200, true, false);
	}
	private void initView() {
		listView = (ListView) findViewById(R.id.list_view);
		adapter = new ComposePlaceAdapter(this);
		listView.setAdapter(adapter);

		findViewById(R.id.btn_right_2).setVisibility(View.GONE);
		Button prev_button = (Button) findViewById(R.id.btn_left);
		prev_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView header = (TextView) findViewById(R.id.title);
		header.setVisibility(View.VISIBLE);
		header.setText(R.string.compose_place_qa_bar_text);
		editText = (EditText)findViewById(R.id.search_box);
		editText.setHint(R.string.compose_place_hint);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {				
				// Clearing the box sends no request, so the list keeps its last results.
				if(!Tools.isEmpty(s.toString())){
					serListMap(s+"");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {			
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes listMapData.listPlace directly, which matches the rows
				// because gotResult adds exactly one row per place in list order.
				selectedPlace = listMapData.listPlace.get(position);
				if("2".equals(selectedPlace.category)){
					showAddPlaceDialog(editText.getText().toString());
				}else{
					jumpACT();
				}
			}
		});
		// setText fires onTextChanged, so a non-empty default address starts a search immediately.
		if(!Tools.isEmpty(def)){
			editText.setText(def);
		}
	}

	private void jumpACT(){
		Intent intent = new Intent();
		log.d("fp:"+selectedPlace);
		// A place with a non-empty j but no name takes def as its name; a null selection is still
		// returned under "place".
		if(selectedPlace != null && !Tools.isEmpty(selectedPlace.j)){
			if(Tools.isEmpty(selectedPlace.name)){
				selectedPlace.name = def;
			}
		}
		intent.putExtra("place", selectedPlace);
		setResult(100, intent);
		ComposePlaceACT.this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the current selection rather than cancelling, which may be the place passed
		// in.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			jumpACT();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	DialogUtils.DialogCallBack back ;
	{
		// On confirm it replaces the progress dialog with an "adding" message, then adds at once
		// if both coordinates are nonzero, or otherwise sets isADD and restarts location so the
		// next fix performs the add.
		back = new DialogUtils.DialogCallBack(){
			@Override
			public void doPositiveClick(DialogInterface mdialog, int which, int resultCode) {
				if(mdialog != null){
					mdialog.dismiss();
				}
				dismissProgress();
				progressDialog = dialogUtils.showProcessDialog(getString(R.string.addding_place,title),processBack, 200, true, false);	
				if(longitude != 0 && latitude != 0){
					addPlace(title);
				}else{
					isADD = true;
					initLocation();
				}
			}
			@Override
			public void doNegativeClick(DialogInterface mdialog, int which, int resultCode) {
				mdialog.dismiss();
			}
		};
	}

	private void showAddPlaceDialog(String title) {
		this.title = title;			
		dialogUtils.showAlertDialog(getString(R.string.add_place, title), "", getString(R.string.confirm), 
				getString(R.string.cancel), null, back, 200, true);
	}

	/**
	 * Cancels any unfinished list request before sending, so a reply is only used for the newest
	 * query. For example, typing "a" then "ab" cancels the "a" request if it has not stopped yet,
	 * and lisMapDialog ignores replies whose protocol was cancelled.
	 */
	private void pullListData(IXMLRequestBodyer body) {
		try {
			if(lisMapProtocol != null && !lisMapProtocol.isStoped()){
				lisMapProtocol.cancle();
			}
			PullData pullData = new PullData(lisMapDialog, body, lisMapProtocol, groupsApp);
			ComposePlaceHandler plh = new ComposePlaceHandler(instance);
			lisMapProtocol = pullData.getLstmap(plh,loginData.getUrl_real());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void serListMap(String ser) {						
		// Text searches send 0 for both coordinates.
		XMLRequestBodyers.SerPlaceXML instance = new XMLRequestBodyers.SerPlaceXML(groupsApp,ser, placeType,0,0);
		pullListData(instance);
	}

	private void pullData(double j,double w){
		log.d("pullData j:"+j+", w:"+w);
		// Negative coordinates are sent as 0; for example, a longitude of -73.9 goes out as 0.
		XMLRequestBodyers.LstMapXML body = new XMLRequestBodyers.LstMapXML(groupsApp,placeType,
				j >0?j:0,w>0?w:0);
		pullListData(body);
	}

	private void addPlace(String str) {
		log.d("addPlace j:"+longitude+", w:"+latitude+", title:"+str);
		if(longitude != 0 && latitude != 0){
			try {
				progressDialog.show();
				XMLRequestBodyers.AddPlaceXML instance = new XMLRequestBodyers.AddPlaceXML(groupsApp,str, placeType,longitude, latitude);
				// A newer add cancels an unfinished earlier one, in the same way list requests are
				// handled.
				if(addPlaceProtocol != null && !addPlaceProtocol.isStoped()){
					addPlaceProtocol.cancle();
				}
				PullData pullData = new PullData(addPlaceDialog, instance, addPlaceProtocol, groupsApp);
				ComposePlaceHandler plh = new ComposePlaceHandler(groupsApp);
				addPlaceProtocol = pullData.getInfo(plh,loginData.getUrl_real());

			} catch (Exception e) {
				e.printStackTrace();
			}	
		}else{
			showToast(R.string.location_error);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listMapData = null;
		lisMapProtocol = null;
		if(dataCreator != null)
		dataCreator.clearListMap();
		groupsApp = null;
		listView = null;
		adapter = null;
		// Unregisters the receiver registered in onCreate.
		delLocationBroadcastReceiver();
	}

	private Handler locationHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();	
			log.d("locationHandler what:"+msg.what);
			// Failure shows a toast and closes the screen without setting a result; success stores
			// the coordinates.
			switch (msg.what) {
			// location failed
			case 100:
				showToast(R.string.location_error);
				dismissProgress();				
				finish();
				break;
			// location succeeded
			case 103:
				if (data != null) {
					latitude = data.getDouble("LATITUDE");
					longitude = data.getDouble("LONGITUDE");
					isLocation = true;
					// A pending add takes priority over the nearby list, and with def set no
					// nearby list is loaded because the search already ran.
					if(isADD){
						addPlace(title);
					}else if(Tools.isEmpty(def)){
						pullData(longitude, latitude);
					}		
					isADD =false;
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * A LOCATION_BETTER broadcast takes latitude from "w" and longitude from "j", defaulting to 0,
	 * and runs any pending add. Any other registered action, here LOCATION_ERROR, only shows a
	 * toast and keeps the screen open.
	 */
	private class LocationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("LOCATION_BETTER".equals(intent.getAction())) {
				latitude = intent.getDoubleExtra("w", 0);
				longitude = intent.getDoubleExtra("j", 0);
				if(isADD){
					addPlace(title);
				}
				isADD =false;

				log.i("接受到定位广播信息 j = " + longitude+" w = "
						+ latitude);
			} else {
				showToast(R.string.location_error);
			}
		}
	}	
	
	/**
	 * List replies are read from the application's shared data creator; a null or cancelled list
	 * protocol means the reply is dropped after the progress dialog is dismissed.
	 */
	HDialog lisMapDialog = new HDDialog(){

		@Override
		public void hit() {
			dismissProgress();
			if(lisMapProtocol == null || lisMapProtocol.isCancle()){
				return;
			}
			listMapData = groupsApp.getDataCreator().getListMap();
			if(listMapData.isOk()){
				gotResult(listMapData);
			}
		}

		@Override
		public void error() {
			dismissProgress();
		}

	};
	HDialog addPlaceDialog = new HDDialog() {
		@Override
		public void hit() {
			dismissProgress();
			if (addPlaceProtocol.isCancle())
				return;
			listMapData = groupsApp.getDataCreator().getListMap();
			if(listMapData.isOk()){
				// The first place in an add reply is taken as the newly created place and returned
				// immediately.
				selectedPlace = listMapData.listPlace.get(0);
				jumpACT();
			}
		}

		@Override
		public void error() {
			dismissProgress();
		}

	};

	private void gotResult(MFoursquarePlaceData f) {		
		List<FoursquarePlace> list = f.listPlace;
		// A new adapter replaces the old one on each result. Categories "0" and "1", as well as
		// any unknown category, become FoursquarePlaceItem rows, while "2" becomes the
		// CreatePlaceItem row.
		adapter.clear();
		adapter = new ComposePlaceAdapter(this);
		listView.setAdapter(adapter);
		for(int i = 0;i< list.size();i++){
			FoursquarePlace fp = list.get(i);		

			if("0".equals(fp.category) || "1".equals(fp.category)){//location info
				adapter.add(adapter.new FoursquarePlaceItem(fp));
			}else if ("2".equals(fp.category)) {//add info
				adapter.add(adapter.new CreatePlaceItem(fp));
			}else{	//foursquare info			
				adapter.add(adapter.new FoursquarePlaceItem(fp));
			}
		}
	}

	private DialogUtils.ProcessDialogCallBack processBack = new DialogUtils.ProcessDialogCallBack() {

		@Override
		public boolean doKeyClick(DialogInterface dialog, int keyCode,
				KeyEvent event, int resultCode) {
			// Key events are passed on unconsumed; only cancelling affects requests, and only the
			// list request.
			return false;
		}

		@Override
		public void doCancelClick(DialogInterface dialog, int resultCode) {
			if(lisMapProtocol != null)
			lisMapProtocol.cancle();
		}
	};

	@Override
	protected int getLayoutID(){
		return R.layout.compose_place_activity;
	}
	@Override
	protected void doResume() throws Exception {

	}
}
