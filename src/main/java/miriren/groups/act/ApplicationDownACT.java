/*
 * Lists recommended apps fetched from a web service. onCreate builds an empty list and its
 * adapter, then requestData() shows a progress dialog. It fills a request body, builds or resets a
 * single XmlProtocol, and queues its task on the application. When the response arrives,
 * RmdAppDialog either replaces the list contents from the parsed RecommendAppData or shows a
 * toast. The progress dialog is dismissed in every case. Resuming refreshes the adapter, and
 * destroying the activity releases it.
 */
package miriren.groups.act;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.adapter.RmdAppAdapter;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.RecommendAppData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.RmdAppPOJO;
import miriren.groups.util.HDDialog;

import java.util.ArrayList;

/**
 * 应用下载
 *
 */
public class ApplicationDownACT extends BaseACT implements View.OnClickListener {
    private Button btn_right_2;
    private ListView lv_rmdapp_list;
    /**
     * One list instance is shared with the adapter. hit() clears and refills it in place instead
     * of replacing it.
     */
    private ArrayList<RmdAppPOJO> rmdApps;
    private RmdAppAdapter adapter;
    private XmlProtocol rmdAppCol;
    private String url = "http://web.service.example/rdmapp.action";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must exist before initView(), because the adapter is built with it.
        rmdApps = new ArrayList<RmdAppPOJO>();
        initView();
        requestData();
    }

    @Override
    protected void doResume() throws Exception {
        adapter.notifyDataSetChanged();
    }
    private void requestData(){
        progressDialog = dialogUtils.showProgress(R.string.loading2, false);
        HDDialog hd = new RmdAppDialog();
        XMLRequestBodyers.RmdAppXml rmdAppXml = new XMLRequestBodyers.RmdAppXml(this);
        // These fields are read when toXml() serializes the body below. `c2` carries the device
        // model from Build.MODEL.
        rmdAppXml.c1 = "V1.0.1";
        rmdAppXml.c2 = Build.MODEL;
        rmdAppXml.x1 = 0;
        rmdAppXml.k1 = 0;
        rmdAppXml.g1 = 20;
        // The first request builds the protocol with `hd` as its callback. Later calls reset it
        // with a new handler and body and keep the callback passed at construction.
        if (rmdAppCol == null) {
            rmdAppCol = new XmlProtocol(HandlerFactory.creator(157, this),url,
                    rmdAppXml.toXml().getBytes(), hd, this);
        } else {
            rmdAppCol.reset(HandlerFactory.creator(157, this),url,
                    rmdAppXml.toXml().getBytes());
        }
        try {
            ((GroupsAppliction) getApplication()).addTask(rmdAppCol.asTask(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected int getLayoutID() {
        return R.layout.app_down;
    }

    private void initView() {
        Button btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.rmdApp);
        btn_right_2 = (Button) findViewById(R.id.btn_right_2);
        btn_right_2.setVisibility(View.INVISIBLE);
        lv_rmdapp_list = (ListView) findViewById(R.id.lv_rmdapp_list);
        adapter = new RmdAppAdapter(rmdApps,this);
        lv_rmdapp_list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
    };
    /**
     * Response callbacks for the app list request. They run after the queued task finishes or
     * fails.
     */
    private class RmdAppDialog extends HDDialog{

        @Override
        public void hit() {
            try{
                // Returning here still runs the finally block, so a cancelled request also
                // dismisses the progress dialog.
                if (rmdAppCol.isCancle()) {
                    return;
                } 
                RecommendAppData recommendAppData = dataCreator.getRecommendAppData();
                // On success the list contents are swapped for the server's apps and handed to the
                // adapter. Otherwise a load-error toast is shown and the old list stays.
                if (recommendAppData.isOk()) {
                    rmdApps.clear();
                    rmdApps.addAll(recommendAppData.rmdApps);
                    adapter.setData(rmdApps);
                } else {
                    showToast(R.string.load_rmdapp_err);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                // Runs on every path through hit(), including cancellation and exceptions, so the
                // progress dialog never stays up after a response.
                dismissProgress();
            }
            
        }

        @Override
        public void error() {
            dismissProgress();
            showToast(R.string.net_error);
        }
        
    }

}
