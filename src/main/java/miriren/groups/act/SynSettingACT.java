/*
 * Shows on/off switches that link the user to several social network services, each named by a
 * server id from "1" to "8", and flips each link. onCreate wires the views and then calls
 * getWeiboList, whose WeiboListDialog callback saves each service's flag through SettingHelper,
 * copies it into an auth_ field and lights the icon. Tapping a switch whose flag is 0 calls
 * reqToWeibo; its WeiboDialog opens a browser and sets openweb so that onRestart reloads the list.
 * A flag of 1 calls cancelWeibo; its CancelWeiboDialog saves 0 and turns the icon off. All three
 * requests share progress dialog 0, and each keeps its XmlProtocol in a field that its callback
 * checks for cancellation.
 */
package miriren.groups.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.parser.CancelWeiboData;
import miriren.groups.parser.WeiboData;
import miriren.groups.parser.WeiboListData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.WeiboPOJO;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.SettingHelper;
import miriren.groups.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SynSettingACT extends BaseACT {

    /**
     * The activity itself, kept as the Context that the inner callback classes pass to
     * SettingHelper and Toast.
     */
    private Context instance;
    TextView title;
    Button mainTopRight;

    /**
     * Last known link state per service, where 1 means linked and 0 means not. onClick requests a
     * link on 0 and cancels on 1, so any other value makes a tap do nothing. They start at 0 and
     * are refilled from SettingHelper only after a list load or a successful cancel.
     */
    int auth_sina, auth_tencent, auth_sohu, auth_kaixin, auth_renren, auth_wangyi, auth_douban, auth_jiepang;

    /**
     * The switch icons come first, then the divider images that the first list load shows beside
     * each returned service row.
     */
    ImageView sina_setting, tencent_setting, sohu_setting, kaixin_setting, renren_setting, douban_setting, wangyi_setting,
            jiebang_setting, kaixin_div, sohu_div, tencent_div, douban_div, renren_div, wangyi_div, jiepang_div;

    String url;
    /**
     * Set only after a browser has been opened for authorization, so that onRestart knows to
     * reload the list when the user comes back.
     */
    boolean openweb = false;
    TextView jiepang;
    /**
     * Service rows that the first list response makes visible for each service it contains; the
     * jiepang row is hidden in initView and kept hidden.
     */
    LinearLayout sina_layout, sohu_layout, tencent_layout, kaixin_layout, renren_layout, douban_layout, wangyi_layout,
            jiepang_layout;
    /**
     * Replaced as a whole by the parsed list on each successful load, never merged.
     */
    List<WeiboPOJO> weibolist = new ArrayList<WeiboPOJO>();

    /**
     * The order matters: getWeiboList runs after initView because its callback writes to the views
     * that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        inittop();
        initView();
        getWeiboList();

    }

    /**
     * The left button goes to the shared clickListener, which finishes the activity; the right
     * button is hidden.
     */
    private void inittop() {
        title = (TextView) findViewById(R.id.title);
        title.setTextSize(21);
        title.setText(R.string.syn_setting);
        findViewById(R.id.btn_left).setOnClickListener(clickListener);
        mainTopRight = (Button) findViewById(R.id.btn_right_2);
        mainTopRight.setVisibility(View.GONE);
    }

    /**
     * Looks up every switch, row and divider, and attaches the shared clickListener to the
     * switches.
     */
    private void initView() {
        sina_setting = (ImageView) findViewById(R.id.sina_setting);
        tencent_setting = (ImageView) findViewById(R.id.tencent_setting);
        sohu_setting = (ImageView) findViewById(R.id.sohu_setting);
        kaixin_setting = (ImageView) findViewById(R.id.kaixin_setting);
        wangyi_setting = (ImageView) findViewById(R.id.wangyi_setting);
        renren_setting = (ImageView) findViewById(R.id.renren_setting);
        douban_setting = (ImageView) findViewById(R.id.douban_setting);
        jiebang_setting = (ImageView) findViewById(R.id.jiebang_setting);

        sina_layout = (LinearLayout) findViewById(R.id.sina_layout);
        tencent_layout = (LinearLayout) findViewById(R.id.tencent_layout);
        sohu_layout = (LinearLayout) findViewById(R.id.sohu_layout);
        kaixin_layout = (LinearLayout) findViewById(R.id.kaixin_layout);
        wangyi_layout = (LinearLayout) findViewById(R.id.wangyi_layout);
        renren_layout = (LinearLayout) findViewById(R.id.renren_layout);
        douban_layout = (LinearLayout) findViewById(R.id.douban_layout);
        jiepang_layout = (LinearLayout) findViewById(R.id.jiebang_layout);
        // The jiepang row starts hidden here, and the list callback leaves it hidden too.
        jiepang_layout.setVisibility(View.GONE);

        tencent_div = (ImageView) findViewById(R.id.tencent_div);
        sohu_div = (ImageView) findViewById(R.id.sohu_div);
        kaixin_div = (ImageView) findViewById(R.id.kaixin_div);
        renren_div = (ImageView) findViewById(R.id.renren_div);
        douban_div = (ImageView) findViewById(R.id.douban_div);
        wangyi_div = (ImageView) findViewById(R.id.wangyi_div);
        jiepang_div = (ImageView) findViewById(R.id.jiebang_div);

        jiepang = (TextView) findViewById(R.id.jiebang);
        sina_setting.setOnClickListener(clickListener);
        tencent_setting.setOnClickListener(clickListener);
        sohu_setting.setOnClickListener(clickListener);
        kaixin_setting.setOnClickListener(clickListener);
        wangyi_setting.setOnClickListener(clickListener);
        renren_setting.setOnClickListener(clickListener);
        douban_setting.setOnClickListener(clickListener);
    }

    /**
     * For each service switch, this records a "sync" statistic for the user and then branches on
     * that service's auth_ field. On 0 it calls reqToWeibo, and on 1 it calls cancelWeibo, passing
     * the id that the list callback saved in SettingHelper. For example, a sina switch with
     * auth_sina 1 calls cancelWeibo("1").
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.sina_setting:
                Util.updateFuncStatistics(SynSettingACT.this, "sync", loginData.uid);// 新浪微博
                if (auth_sina == 0) {
                    reqToWeibo(SettingHelper.get_sina_id(instance));
                } else if (auth_sina == 1) {
                    cancelWeibo(SettingHelper.get_sina_id(instance));
                }
                break;
            case R.id.tencent_setting:
                Util.updateFuncStatistics(SynSettingACT.this, "sync", loginData.uid);// 腾讯微博
                if (auth_tencent == 0) {
                    reqToWeibo(SettingHelper.get_tencent_id(instance));
                } else if (auth_tencent == 1) {
                    cancelWeibo(SettingHelper.get_tencent_id(instance));
                }
                break;
            case R.id.sohu_setting:
                Util.updateFuncStatistics(SynSettingACT.this, "sync", loginData.uid);// 搜狐微博
                if (auth_sohu == 0) {
                    reqToWeibo(SettingHelper.get_sohu_id(instance));
                } else if (auth_sohu == 1) {
                    cancelWeibo(SettingHelper.get_sohu_id(instance));
                }
                break;
            case R.id.kaixin_setting:
                Util.updateFuncStatistics(SynSettingACT.this, "sync", loginData.uid);// 开心网
                if (auth_kaixin == 0) {
                    reqToWeibo(SettingHelper.get_kaixin_id(instance));
                } else if (auth_kaixin == 1) {
                    cancelWeibo(SettingHelper.get_kaixin_id(instance));
                }
                break;
            case R.id.renren_setting:
                Util.updateFuncStatistics(SynSettingACT.this, "sync", loginData.uid);// 人人网
                if (auth_renren == 0) {
                    reqToWeibo(SettingHelper.get_renren_id(instance));
                } else if (auth_renren == 1) {
                    cancelWeibo(SettingHelper.get_renren_id(instance));
                }
                break;
            case R.id.douban_setting:
                Util.updateFuncStatistics(SynSettingACT.this, "sync", loginData.uid);// 豆瓣
                if (auth_douban == 0) {
                    reqToWeibo(SettingHelper.get_douban_id(instance));
                } else if (auth_douban == 1) {
                    cancelWeibo(SettingHelper.get_douban_id(instance));
                }
                break;
            case R.id.jiebang_setting:
                Util.updateFuncStatistics(SynSettingACT.this, "sync", loginData.uid);// 街旁
                // Unlike the other cases, this one rereads the jiepang flag from SettingHelper
                // before deciding.
                auth_jiepang = SettingHelper.get_auth_jiepang(instance);
                if (auth_jiepang == 0) {
                    reqToWeibo(SettingHelper.get_jiepang_id(instance));
                } else if (auth_jiepang == 1) {
                    cancelWeibo(SettingHelper.get_jiepang_id(instance));
                }
                break;
            case R.id.wangyi_setting:
                Util.updateFuncStatistics(SynSettingACT.this, "sync", loginData.uid);// 网易微博
                if (auth_wangyi == 0) {
                    reqToWeibo(SettingHelper.get_wangyi_id(instance));
                } else if (auth_wangyi == 1) {
                    cancelWeibo(SettingHelper.get_wangyi_id(instance));
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * This runs on the way back from the browser opened by WeiboDialog, and openweb triggers a
     * single reload so the switches match the new authorization. The flag is cleared first, so
     * later restarts do not reload again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (openweb) {
            openweb = false;
            getWeiboList();
        }

    }

    /**
     * Left empty; the list is loaded only from onCreate and from onRestart after a browser visit.
     */
    @Override
    protected void doResume() throws Exception {

    }

    /**
     * Handle for the pending list request. WeiboListDialog.hit ignores the response when it is
     * cancelled, and dialog 0's cancel listener cancels it.
     */
    XmlProtocol getweibolistcol;

    /**
     * Shows progress dialog 0, then hands the list request body and a new WeiboListDialog callback
     * to ReadySkip, passing the previous protocol handle. The handle that ReadySkip returns
     * replaces the field, which the callback then reads.
     */
    public void getWeiboList() {
        showDialog(0);
        String telephonyNumber = this.loginData.telephonyNumber;

        XMLRequestBodyers.WeiboListXml requestbodyer = new XMLRequestBodyers.WeiboListXml(this);
        ReadySkip weibolistreq = new ReadySkip(new WeiboListDialog(), requestbodyer, getweibolistcol,
                (GroupsAppliction) getApplication());
        getweibolistcol = weibolistreq.getWeiboList();

    }

    /**
     * Handle for the pending authorization request, checked by WeiboDialog.hit and cancelled from
     * dialog 0's cancel listener.
     */
    XmlProtocol weibocol;

    /**
     * id is the service id that the list callback stored in SettingHelper, such as "2" for the
     * tencent switch. The request follows the same ReadySkip pattern as getWeiboList, with
     * WeiboDialog as the callback.
     */
    private void reqToWeibo(String id) {
        showDialog(0);
        String telephonyNumber = this.loginData.telephonyNumber;

        XMLRequestBodyers.WeiboXml requestbodyer = new XMLRequestBodyers.WeiboXml(this, id);
        ReadySkip weibo = new ReadySkip(new WeiboDialog(id), requestbodyer, weibocol, (GroupsAppliction) getApplication());
        weibocol = weibo.reqToWeibo();

    }

    /**
     * Handle for the pending unlink request, checked by CancelWeiboDialog.hit.
     */
    XmlProtocol cancelweibocol;
    /**
     * The service being unlinked. cancelWeibo sets it before it sends the request, so
     * CancelWeiboDialog.hit knows which switch to turn off.
     */
    private String weiboid = "";

    /**
     * The request body carries the user's phone number and the service id; weiboid is recorded
     * before ReadySkip starts, so it is already set when the response arrives.
     */
    private void cancelWeibo(String id) {
        showDialog(0);
        String mo = this.loginData.telephonyNumber;
        XMLRequestBodyers.CancelWeiboXml requestbodyer = new XMLRequestBodyers.CancelWeiboXml(this, mo, id);
        weiboid = id;
        ReadySkip cancelweibo = new ReadySkip(new CancelWeiboDialog(), requestbodyer, cancelweibocol,
                (GroupsAppliction) getApplication());
        cancelweibocol = cancelweibo.cancelWeibo();

    }

    /**
     * True until the first list response or error is handled. While true, hit reveals the rows and
     * error closes the screen.
     */
    boolean isFirst = true;

    /**
     * Callback for the list request: hit handles a response and error handles a failed request.
     */
    class WeiboListDialog extends HDDialog {

        @Override
        public void hit() {
            // A cancelled request is ignored completely: the dialog is not dismissed here and
            // isFirst stays true.
            if (!getweibolistcol.isCancle()) {
                SynSettingACT.this.myDismissDialog(0);
                try {
                    WeiboListData data = SynSettingACT.this.dataCreator.getWeiboListData();
                    if (data.isOk()) {
                        weibolist = data.listdata;
                        log.d("dialog_weibolist.size =" + weibolist.size() + ", isFirst:" + isFirst);
                        // For each entry, pojo.id selects the service and pojo.oa is parsed as the
                        // link flag, which is saved and then read back into the auth_ field. For
                        // example, id "2" with oa "1" saves 1, sets auth_tencent to 1 and turns
                        // the tencent icon on below. A non-numeric oa throws, the catch below
                        // takes it, and the remaining entries and icon updates are skipped.
                        for (int i = 0; i < weibolist.size(); i++) {
                            WeiboPOJO pojo = weibolist.get(i);
                            log.e(pojo.id);
                            if ("1".equals(pojo.id)) {// 新浪
                                SettingHelper.save_auth_sina(instance, Integer.parseInt(pojo.oa));
                                SettingHelper.save_sina_id(instance, pojo.id);
                                auth_sina = SettingHelper.get_auth_sina(instance);
                                if (isFirst) {
                                    sina_layout.setVisibility(View.VISIBLE);
                                }
                            } else if ("2".equals(pojo.id)) {// 腾讯
                                SettingHelper.save_auth_tencent(instance, Integer.parseInt(pojo.oa));
                                SettingHelper.save_tencent_id(instance, pojo.id);
                                auth_tencent = SettingHelper.get_auth_tencent(instance);
                                if (isFirst) {
                                    tencent_layout.setVisibility(View.VISIBLE);
                                    tencent_div.setVisibility(View.VISIBLE);
                                }
                            } else if ("3".equals(pojo.id)) {// 搜狐
                                SettingHelper.save_auth_sohu(instance, Integer.parseInt(pojo.oa));
                                SettingHelper.save_sohu_id(instance, pojo.id);
                                auth_sohu = SettingHelper.get_auth_sohu(instance);
                                if (isFirst) {
                                    sohu_layout.setVisibility(View.VISIBLE);
                                    sohu_div.setVisibility(View.VISIBLE);
                                }
                            } else if ("4".equals(pojo.id)) {// 开心
                                SettingHelper.save_auth_kaixin(instance, Integer.parseInt(pojo.oa));
                                SettingHelper.save_kaixin_id(instance, pojo.id);
                                auth_kaixin = SettingHelper.get_auth_kaixin(instance);
                                if (isFirst) {
                                    kaixin_layout.setVisibility(View.VISIBLE);
                                    kaixin_div.setVisibility(View.VISIBLE);
                                }
                            } else if ("5".equals(pojo.id)) {// 人人
                                SettingHelper.save_auth_renren(instance, Integer.parseInt(pojo.oa));
                                SettingHelper.save_renren_id(instance, pojo.id);
                                auth_renren = SettingHelper.get_auth_renren(instance);
                                if (isFirst) {
                                    renren_layout.setVisibility(View.VISIBLE);
                                    renren_div.setVisibility(View.VISIBLE);
                                }
                            } else if ("6".equals(pojo.id)) {// 网易
                                SettingHelper.save_auth_wangyi(instance, Integer.parseInt(pojo.oa));
                                SettingHelper.save_wangyi_id(instance, pojo.id);
                                auth_wangyi = SettingHelper.get_auth_wangyi(instance);
                                if (isFirst) {
                                    wangyi_layout.setVisibility(View.VISIBLE);
                                    wangyi_div.setVisibility(View.VISIBLE);
                                }
                            } else if ("7".equals(pojo.id)) {// 街旁
                                SettingHelper.save_auth_jiepang(instance, Integer.parseInt(pojo.oa));
                                SettingHelper.save_jiepang_id(instance, pojo.id);
                                auth_jiepang = SettingHelper.get_auth_jiepang(instance);
                                // The jiepang label text comes from the entry's na value, though
                                // the row itself stays hidden.
                                jiepang.setText(pojo.na);
                                if (isFirst) {
                                    jiepang_layout.setVisibility(View.GONE);
                                    jiepang_div.setVisibility(View.GONE);
                                }
                            } else if ("8".equals(pojo.id)) {// 豆瓣
                                SettingHelper.save_auth_douban(instance, Integer.parseInt(pojo.oa));
                                SettingHelper.save_douban_id(instance, pojo.id);
                                auth_douban = SettingHelper.get_auth_douban(instance);
                                if (isFirst) {
                                    douban_layout.setVisibility(View.VISIBLE);
                                    douban_div.setVisibility(View.VISIBLE);
                                }
                            }

                        }

                        // This pass only switches icons on; a flag of 0 leaves the current
                        // background, and icons are turned off only in CancelWeiboDialog.
                        if (auth_sina == 1) {// 新浪开
                            sina_setting.setBackgroundResource(R.drawable.icon_on);
                        }

                        if (auth_tencent == 1) {// 腾讯开
                            tencent_setting.setBackgroundResource(R.drawable.icon_on);
                        }

                        if (auth_sohu == 1) {// 搜狐开
                            sohu_setting.setBackgroundResource(R.drawable.icon_on);
                        }

                        if (auth_kaixin == 1) {// 开心开
                            kaixin_setting.setBackgroundResource(R.drawable.icon_on);
                        }

                        if (auth_renren == 1) {// 人人开
                            renren_setting.setBackgroundResource(R.drawable.icon_on);
                        }

                        if (auth_wangyi == 1) {// 网易开
                            wangyi_setting.setBackgroundResource(R.drawable.icon_on);
                        }

                        if (auth_jiepang == 1) {// 街旁开
                            jiebang_setting.setBackgroundResource(R.drawable.icon_on);
                        }

                        if (auth_douban == 1) {// 豆瓣开
                            douban_setting.setBackgroundResource(R.drawable.icon_on);
                        }

                    } else
                        Toast.makeText(instance, data.srsh_s4, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared after any response that was not cancelled, even if data was not ok or
                // parsing threw, so only the first such response reveals rows.
                isFirst = false;
            }
        }

        /**
         * If the very first load fails, the screen closes because it has nothing to show; later
         * failures only dismiss the dialog and show a toast.
         */
        @Override
        public void error() {
            if (isFirst) {
                SynSettingACT.this.finish();
                isFirst = false;
            }

            SynSettingACT.this.myDismissDialog(0);
            Toast.makeText(instance, R.string.getweibolist_failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback for the authorization request; on success it sends the user to the link the server
     * returned.
     */
    class WeiboDialog extends HDDialog {
        String id;

        public WeiboDialog() {
        }

        public WeiboDialog(String id) {
            this.id = id;
        }

        @Override
        public void hit() {
            if (!weibocol.isCancle()) {
                SynSettingACT.this.myDismissDialog(0);
                try {
                    WeiboData data = SynSettingACT.this.dataCreator.getWeiboData();
                    if (data.isOk()) {
                        try {
                            // The server sends the link Base64 encoded. The decoded bytes become a
                            // String in the platform default charset and are opened through
                            // GroupUtil. openweb is set only if that call does not throw, so a
                            // failed launch shows a toast and causes no reload later.
                            url = data.url;
                            byte[] weibourl = Base64Coder.decode(url);
                            GroupUtil.openUrl(new String(weibourl), instance);
                            openweb = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(instance, R.string.start_browse_failure, Toast.LENGTH_SHORT).show();
                        }

                    } else
                        Toast.makeText(instance, data.srsh_s4, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * A failed request only removes the progress dialog and shows no message.
         */
        @Override
        public void error() {
            SynSettingACT.this.myDismissDialog(0);
        }
    }

    /**
     * Callback for the unlink request; on success it marks the service in weiboid as off, both in
     * SettingHelper and on its icon.
     */
    class CancelWeiboDialog extends HDDialog {

        @Override
        public void hit() {
            // As with the other callbacks, a cancelled request is ignored without dismissing the
            // dialog.
            if (!cancelweibocol.isCancle()) {
                SynSettingACT.this.myDismissDialog(0);
                try {
                    CancelWeiboData data = SynSettingACT.this.dataCreator.getCancelWeiboData();
                    if (data.isOk()) {

                        // The off state is persisted, the field refreshed and the icon turned off.
                        if ("1".equals(weiboid)) {// 1-新浪 2-腾讯 3-搜狐 4-开心 5-人人 6-网易
                            SettingHelper.save_auth_sina(instance, 0);
                            SettingHelper.save_sina_id(instance, weiboid);
                            auth_sina = SettingHelper.get_auth_sina(instance);
                            sina_setting.setBackgroundResource(R.drawable.icon_off);
                        } else if ("2".equals(weiboid)) {
                            SettingHelper.save_auth_tencent(instance, 0);
                            SettingHelper.save_tencent_id(instance, weiboid);
                            auth_tencent = SettingHelper.get_auth_tencent(instance);
                            tencent_setting.setBackgroundResource(R.drawable.icon_off);
                        } else if ("3".equals(weiboid)) {
                            SettingHelper.save_auth_sohu(instance, 0);
                            auth_sohu = SettingHelper.get_auth_sohu(instance);
                            sohu_setting.setBackgroundResource(R.drawable.icon_off);
                        } else if ("4".equals(weiboid)) {
                            SettingHelper.save_auth_kaixin(instance, 0);
                            auth_kaixin = SettingHelper.get_auth_kaixin(instance);
                            kaixin_setting.setBackgroundResource(R.drawable.icon_off);
                        } else if ("5".equals(weiboid)) {
                            SettingHelper.save_auth_renren(instance, 0);
                            SettingHelper.save_renren_id(instance, weiboid);
                            auth_renren = SettingHelper.get_auth_renren(instance);
                            renren_setting.setBackgroundResource(R.drawable.icon_off);
                        } else if ("6".equals(weiboid)) {
                            SettingHelper.save_auth_wangyi(instance, 0);
                            auth_wangyi = SettingHelper.get_auth_wangyi(instance);
                            wangyi_setting.setBackgroundResource(R.drawable.icon_off);
                        } else if ("8".equals(weiboid)) {// 豆瓣
                            SettingHelper.save_auth_douban(instance, 0);
                            SettingHelper.save_douban_id(instance, weiboid);
                            auth_douban = SettingHelper.get_auth_douban(instance);
                            douban_setting.setBackgroundResource(R.drawable.icon_off);
                            Toast.makeText(instance, R.string.cancel_auth_success, Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(instance, data.srsh_s4, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void error() {
            SynSettingACT.this.myDismissDialog(0);
            Toast.makeText(instance, R.string.cancel_auth_failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the shared indeterminate progress dialog for id 0 and returns null for any other id.
     * Because setCancelable(false) blocks the back key, the cancel listener runs only if something
     * calls cancel() on the dialog. When it runs, it cancels the list and authorization handles
     * that are not null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog = new ProgressDialog(SynSettingACT.this);
        dialog.setMessage(SynSettingACT.this.getString(R.string.loading));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        switch (id) {
        case 0:
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    if (getweibolistcol != null)
                        getweibolistcol.cancle();
                    if (weibocol != null)
                        weibocol.cancle();

                }
            });
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }

    /**
     * Layout resource for this screen, holding every view that initView looks up.
     */
    @Override
    protected int getLayoutID() {
        return R.layout.syn_setting;
    }

}
