/*
 * Screen for writing a post: a new discussion, a comment, or a short text (an introduction or a
 * note) that is handed back to the caller, with the mode chosen from intent extras read in
 * onCreate. The text box counts characters and rolls back any input that goes past the limit.
 * Camera, gallery and shared-image intents feed a cropped picture through onActivityResult into
 * mBitmap and a fixed temporary JPEG file. The confirm button either returns the text as an
 * activity result, or builds an XML request (multipart when a picture is attached) and queues it
 * on the application as a task, reusing one XmlProtocol per request kind. Server replies arrive on
 * HDefaultDialog callbacks, which read the shared data creator, may offer an SMS notice to members
 * through the common dialog, and close the screen.
 */
package miriren.groups.comment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.act.DelDiscussImgACT;
import miriren.groups.interfaces.HDialog;
import miriren.groups.login.BaseACT;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.CommonData;
import miriren.groups.parser.DiscussData;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.HFormFile;
import miriren.groups.task.AsyncLocationTask;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDefaultDialog;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Relies on BaseACT for loginData, dataCreator, log, center_txt, btn_right_2, tempcol,
 * action_doing and the loading and common-dialog helpers; setUpViews looks up its views in the
 * layout named by getLayoutID.
 */
public class DiscussACT extends BaseACT {
    private ImageView btn_camera;
    private ImageView btn_folder;
    private ImageView btn_map;
    private EditText discuss;
    /**
     * Url, _id and groupId come from the "url", "_id" and "groupId" extras and are read only by
     * the two comment requests; discuss_id is filled from the reply to a normal new discussion.
     */
    String Url, _id, groupId, discuss_id;
    /**
     * Endpoint for new discussions, read from the login data; onCreate closes the screen if
     * reading it throws.
     */
    String discussUrl;
    /**
     * Request object for new discussions, created on the first newDiscuss call and re-armed with
     * reset afterwards. reset is given no dialog, so the callback passed on first creation is the
     * one handed in.
     */
    XmlProtocol col;
    /**
     * Trimmed editor text, refreshed by the text watcher on every change.
     */
    String content;
    private String phoneNum;

    private TextView txt_num, groupnames;
    private ImageView cut_img;
    private GroupUtil groupUtil;
    /**
     * Picture attached to the post; null means text only. It is set from the crop and gallery
     * results, set to null when the picture is deleted, and recycled by clearBitmap.
     */
    private Bitmap mBitmap;
    /**
     * Path of the attached picture's temporary file, handed to the delete-image screen; delImgACT
     * starts nothing while it is null.
     */
    private String sIconPath;
    /**
     * Set only in comment mode, from the "pid" and "mo" extras, and copied into both comment
     * request bodies.
     */
    private String pid, mo;
    Activity instance;

    /**
     * Request object shared by sendComment and sendComment2; whichever runs first creates it, and
     * later calls reset its handler, URL and body.
     */
    XmlProtocol sendcol;

    int selection;

    /**
     * phones is passed to needNotify and notifyMember in the normal discussion flow; phones2 and
     * sms are allocated only when speed_start is set and play the same role on that path.
     */
    List<String> phones;
    List<String> phones2;
    List<String> sms;
    /**
     * Location as a two-element array whose indexes 0 and 1 are sent as the la_lo pair; null means
     * no location is attached.
     */
    double[] latitu;
    private int sendType = -1;
    /**
     * Mode flags from the intent. comment selects the comment requests; dis and yuxin pick the
     * handler type and reply data for them; speed_start enables the group row and the direct-send
     * path; find_frd_new_discuss returns the text to the caller instead of sending it.
     */
    boolean comment = false;
    boolean dis = false;
    boolean yuxin = false;
    boolean speed_start = false;
    boolean find_frd_new_discuss = false;
    /**
     * Guard against starting the camera or gallery twice on repeated taps; doResume clears both.
     */
    private boolean click_camera = false;
    private boolean click_galleray = false;
    /**
     * intro and groupme turn the screen into a plain text editor whose text is returned as the
     * activity result.
     */
    private boolean intro = false;
    private boolean groupme = false;
    /**
     * Sender number copied from loginData in onCreate and put into every request body.
     */
    String phone_number = "";
    /**
     * State of the last accepted text: whether it had Chinese, its counted length, and the text
     * itself. The watcher restores this state when new input goes past the limit.
     */
    boolean lastHasChinese = false;
    int lastNum = 0;
    /**
     * File name given to the uploaded JPEG form part.
     */
    private String picName = "default.jpg";
    String lastContent = "";
    XmlProtocol grouplistcol;
    /**
     * Selected group id, taken from the "c_id" extra or from the group picker result; the
     * speed_start confirm path refuses to send while it is null or empty.
     */
    String circle_id = "";
    /**
     * Doubled to 20 and sent as g1 in both comment bodies.
     */
    int page_num = 10;

    ViewGroup show_group_name;
    /**
     * Set from the "lalo" extra; it is the only thing that makes the map button visible.
     */
    boolean lalo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // newDiscuss posts to this URL, so a failure here shows an error and closes the screen.
        // The return stops the rest of setup from running on an activity that is finishing.
        try {
            discussUrl = loginData.getUrl_thread();
        } catch (Exception e) {
            log.e("discussUrl = " + discussUrl + " e = " + e);
            Toast.makeText(DiscussACT.this, R.string.dis_login_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Intent intent = getIntent();
        intro = intent.getBooleanExtra("intro", false);
        groupme = intent.getBooleanExtra("groupme", false);

        // Each extra must equal its own name to switch on comment or dis mode; any other value, or
        // a missing extra, leaves the flag false.
        String cmtExtra = intent.getStringExtra("cmt");
        String disExtra = intent.getStringExtra("dis");
        yuxin = intent.getBooleanExtra("yuxin", false);

        if (cmtExtra != null && "cmt".equals(cmtExtra)) {
            comment = true;
            center_txt.setText(R.string.comment);

            mo = intent.getStringExtra("mo");
            pid = intent.getStringExtra("pid");
        }

        if (disExtra != null && "dis".equals(disExtra)) {
            dis = true;
        }

        speed_start = intent.getBooleanExtra("speed", false);
        lalo = intent.getBooleanExtra("lalo", false);
        find_frd_new_discuss = intent.getBooleanExtra("find_frd_new_discuss", false);

        // Must run before the list allocation and setUpViews. A shared image sets speed_start,
        // which decides whether sms and phones2 exist and whether the group row is shown.
        setCutImg(intent);

        if (speed_start) {
            sms = new ArrayList<String>();
            phones2 = new ArrayList<String>();
        }
        // Unlike the two speed_start lists, phones is allocated in every mode.
        phones = new ArrayList<String>();
        Url = intent.getStringExtra("url");
        _id = intent.getStringExtra("_id");
        groupId = intent.getStringExtra("groupId");
        setUpViews();
        // A non-empty "reply" extra pre-fills the editor; setText also fires the text watcher, so
        // the counter updates.
        String reply = intent.getStringExtra("reply");
        if (reply != null && !"".equals(reply)) {
            discuss.setText(reply);
        }

        // Read after setUpViews and possibly null; the speed confirm path checks for that case.
        circle_id = intent.getStringExtra("c_id");
        phone_number = loginData.telephonyNumber;
        setUpFocusView(discuss);
    }

    /**
     * 是否是截了图过来的，如果是，就先裁剪该图
     *
     * @param intent
     */
    private void setCutImg(Intent intent) {
        // A picture shared into this screen arrives as EXTRA_STREAM. Its presence forces
        // speed_start and starts the crop screen under request code 11, and onActivityResult turns
        // the cropped result into mBitmap.
        Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null && !"".equals(uri)) {
            speed_start = true;
            if (groupUtil == null) {
                groupUtil = new GroupUtil(DiscussACT.this);
            }
            Intent i = groupUtil.getCropImageIntent(uri);
            startActivityForResult(i, 11);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the attached picture's pixel memory when the screen is destroyed.
        clearBitmap();
    }

    @Override
    protected void SetUpHeaderViews() {

        // Tapping the title closes the screen without sending.
        center_txt.setText(getText(R.string.discuss));
        center_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_right_2.setBackgroundResource(R.drawable.confirm_bg);
        btn_right_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Trimmed at tap time. The branches below route on intro and groupme first, then
                // find_frd_new_discuss, then comment, then speed_start.
                String content = discuss.getText().toString().trim();
                if (!intro && !groupme) {
                    // Inside the outer test only find_frd_new_discuss still matters here; when it
                    // is set, the text and picture are returned to the caller instead of being
                    // sent.
                    if ((!intro && !groupme && !find_frd_new_discuss)) {
                        if (comment) {
                            // Comment mode: text alone goes through sendComment, while a picture
                            // also needs text and goes through sendComment2. sharePic fills an
                            // empty box when a picture is attached, so the picture-without-text
                            // case appears only if the user cleared that text.
                            if (mBitmap == null && (content == null || content.equals(""))) {
                                Toast.makeText(DiscussACT.this, R.string.comment_null, Toast.LENGTH_SHORT).show();
                            } else if (mBitmap == null) {
                                showLoading();
                                sendComment(content); // 发送文字评论
                            } else {
                                if (content != null && !"".equals(content)) {
                                    showLoading();
                                    sendComment2(content); // 图片评论
                                } else {
                                    Toast.makeText(DiscussACT.this, R.string.comment_null, Toast.LENGTH_SHORT).show();
                                    action_doing = false;
                                }
                            }
                            // Comment mode never falls through to the discussion paths below.
                            return;
                        }

                        if (speed_start) {
                            // The content must pass Util.checkContentNum with bounds 1 and 280. On
                            // failure the editor is cleared, which also resets the counter through
                            // the watcher.
                            if (!Util.checkContentNum(content, 1, 280)) {
                                Toast.makeText(DiscussACT.this, R.string.content_null, Toast.LENGTH_SHORT).show();
                                discuss.setText("");
                                return;
                            }
                            // The speed path posts straight to the group picked in the group row,
                            // so it needs a group id first.
                            if (circle_id == null || circle_id.length() == 0) {
                                Toast.makeText(DiscussACT.this, R.string.no_select_group, Toast.LENGTH_SHORT).show();
                                action_doing = false;
                            } else {
                                // 新开闲聊
                                showLoading();
                                HDefaultDialog hd = new HDefaultDialog() {
                                    @Override
                                    public void hit() {
                                        removeLoading();
                                        action_doing = false;
                                        // A cancelled request ends silently. Otherwise the shared
                                        // CommonData reply decides between success and showing the
                                        // server message in srsh_s4.
                                        if (!col.isCancle()) {// 若不是点击取消按钮
                                            try {
                                                CommonData data = dataCreator.getCommonDataInstance();
                                                if (data.isOk()) {
                                                    // If needNotify, given phones2, sms and the own
                                                    // number, reports that members should be texted, the
                                                    // common dialog asks first and dlg_left or dlg_right
                                                    // closes the screen; otherwise the screen closes at
                                                    // once.
                                                    if (Util.needNotify(data, DiscussACT.this, phones2, sms, loginData.telephonyNumber)) {
                                                        // 短信通知
                                                        showCommonDialog(R.string.sms_notify, R.string.discuss);
                                                    } else {
                                                        finish();
                                                    }
                                                } else {
                                                    Toast.makeText(DiscussACT.this, data.srsh_s4, Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void error() {
                                        action_doing = false;
                                        removeLoading(); // 移除进度

                                        Toast.makeText(DiscussACT.this, getText(R.string.net_error), Toast.LENGTH_SHORT).show();

                                        if (col.isCancle()) {
                                        }
                                    }
                                };
                                // Type 1 is sent as gq 1 and makes newDiscuss pick handler type
                                // 12.
                                newDiscuss(content, hd, 1);
                            }
                        } else {
                            if (!Util.checkContentNum(content, 1, 280)) {
                                Toast.makeText(DiscussACT.this, R.string.content_null, Toast.LENGTH_SHORT).show();
                                discuss.setText("");
                                return;
                            }
                            // The normal path does not send directly: doConfirm waits for the
                            // login, and TempAfterLogin then posts with type 0.
                            doConfirm();
                        }
                    } else if (find_frd_new_discuss && !Util.checkContentNum(content, 1, 280)) {
                        Toast.makeText(DiscussACT.this, R.string.content_null, Toast.LENGTH_SHORT).show();
                    } else {
                        if (mBitmap == null && (content == null || content.equals(""))) {
                            Toast.makeText(DiscussACT.this, R.string.content_null, Toast.LENGTH_SHORT).show();
                        } else {
                            // The result reuses the starting intent, so the caller gets its own
                            // extras back plus content, bitmap and latitu, and the last two may be
                            // null.
                            Intent i = getIntent().putExtra("content", content).putExtra("bitmap", mBitmap).putExtra("latitu", latitu);
                            setResult(Activity.RESULT_OK, i);
                            finish();
                        }
                    }
                } else {
                    // intro and groupme skip every check and return only the text, even when it is
                    // empty.
                    Intent i = getIntent().putExtra("content", content);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            }
        });
    }

    @Override
    protected void setUpViews() {
        // Created here because the click handlers below use it; it replaces any instance that
        // setCutImg created earlier.
        groupUtil = new GroupUtil(DiscussACT.this);
        discuss = (EditText) findViewById(R.id.discuss);
        btn_camera = (ImageView) findViewById(R.id.btn_camera);
        btn_folder = (ImageView) findViewById(R.id.btn_folder);
        btn_map = (ImageView) findViewById(R.id.btn_map);
        txt_num = (TextView) findViewById(R.id.txt_num);
        cut_img = (ImageView) findViewById(R.id.cut_img);
        cut_img.setOnClickListener(clickListener);

        // 输入框输入字符监听
        discuss.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                selection = discuss.getSelectionStart();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // 超出280个字符时恢复上一次的内容
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The text is counted with Util.computeNum2. A count above 280 puts back
                // lastContent, which is stored only after passing this check, so the setText below
                // re-enters the watcher with accepted text and stops there. Before any accepted
                // input lastContent is empty, so the rollback clears the box.
                content = discuss.getText().toString().trim();
                int num = Util.computeNum2(s.toString());
                if (num > 280) {
                    discuss.setText(lastContent);
                    discuss.setSelection(lastContent.length(), lastContent.length());
                    // The counter shows what is left. With Chinese, the 280 units become 140
                    // characters with the count rounded up, so num 5 shows 140 - 3 = 137. Without
                    // Chinese it shows 280 - num, so num 5 shows 275.
                    if (lastHasChinese) {
                        txt_num.setText(String.valueOf(140 - (lastNum + 1) / 2));
                    } else {
                        txt_num.setText(String.valueOf(280 - lastNum));
                    }
                    return;
                }
                else {
                    // An empty box shows 140 and resets the remembered state to empty.
                    if (num == 0) {
                        txt_num.setText("140");
                        lastHasChinese = false;
                        lastNum = num;
                        lastContent = s.toString();
                    } else {
                        boolean hasChinese = Util.hasChinese(s.toString());
                        if (hasChinese) {
                            txt_num.setText(String.valueOf(140 - (num + 1) / 2));
                        } else {
                            txt_num.setText(String.valueOf(280 - num));
                        }
                        lastHasChinese = hasChinese;
                        lastNum = num;
                        lastContent = s.toString();
                    }
                }
            }
        });

        // The camera, gallery and map buttons share clickListener with the picture preview.
        btn_camera.setOnClickListener(clickListener);
        btn_folder.setOnClickListener(clickListener);

        btn_map.setOnClickListener(clickListener);

        // The group row appears only in speed_start mode, where the picker result fills circle_id
        // and the groupnames label.
        show_group_name = (ViewGroup) findViewById(R.id.show_group_name);
        show_group_name.setVisibility(View.GONE);

        if (speed_start) {
            findViewById(R.id.bottom).setBackgroundResource(0);
            show_group_name.setVisibility(View.VISIBLE);
            groupnames = (TextView) show_group_name.findViewById(R.id.groupnames);
            show_group_name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // action_doing blocks a second tap while the group list loads; both callbacks
                    // clear it again.
                    if (!action_doing) {
                        action_doing = true;
                        HDefaultDialog hd = new HDefaultDialog() {
                            @Override
                            public void hit() {
                                removeLoading();
                                action_doing = false;
                                // Unless the load was cancelled, the group list is read again from
                                // the data creator and, when valid, the picker opens with the
                                // current circle_id.
                                if (!tempcol.isCancle()) {// 若不是点击取消按钮
                                    try {
                                        GroupListData data = dataCreator.getGroupListData2();
                                        if (data.isOk()) {
                                            fowardSelectGroup(circle_id);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void error() {
                                removeLoading(); // 移除进度

                                Toast.makeText(DiscussACT.this, getText(R.string.net_error), Toast.LENGTH_SHORT).show();

                                action_doing = false;
                                if (tempcol.isCancle()) {
                                }
                            }
                        };

                        String url;
                        try {
                            // A group list that the data creator already holds is used as it is;
                            // otherwise it is fetched from the group URL and the picker opens in
                            // hit. If reading the cached data throws, the URL is taken from
                            // loginData instead and the fetch still runs.
                            GroupListData data = dataCreator.getGroupListData2();
                            if (data.isOk()) {
                                fowardSelectGroup(circle_id);
                            } else {
                                url = dataCreator.getLoginDataInstance().getUrl_group();
                                showLoading();
                                grouplistcol = Util.getGroupList(hd, grouplistcol, DiscussACT.this, phone_number, url, 0);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            url = loginData.getUrl_group();
                            showLoading();
                            grouplistcol = Util.getGroupList(hd, grouplistcol, DiscussACT.this, phone_number, url, 0);
                        }
                    }
                }
            });
        }

        // intro and groupme hide both picture buttons, so these modes return text only; intro
        // pre-fills the box from the "content" extra.
        if (intro || groupme) {
            btn_camera.setVisibility(View.GONE);
            btn_folder.setVisibility(View.GONE);
            if (intro) {
                String text = getIntent().getStringExtra("content");
                discuss.setText(text);
                center_txt.setText(R.string.introduction);
            } else if (groupme) {
                discuss.setHint(R.string.note_default);
                center_txt.setText(R.string.write_note);
            }
        }

        // Hidden by default and shown only when the intent asked for a location through lalo.
        btn_map.setVisibility(View.GONE);
        if (lalo) {
            btn_map.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One handler for the preview, camera, gallery and map buttons, switched on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cut_img:
                    delImgACT();// 点击图片，进入编辑页面
                    break;

                case R.id.btn_camera:
                    // click_camera stays true until doResume, so taps made while the camera is
                    // opening are ignored. Without mounted external storage no capture starts, and
                    // the flag still stays set until the next resume.
                    if (!click_camera) {
                        click_camera = true;
                        boolean exist;
                        exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                        if (!exist) {
                            Toast.makeText(DiscussACT.this, getString(R.string.sdcard_exception), 1).show();
                        } else {
                            // The capture result comes back under request code 10.
                            groupUtil.startImageCapture(10, false);
                        }
                    }
                    break;

                case R.id.btn_folder:
                    if (!click_galleray) {
                        click_galleray = true;
                        // The gallery result comes back under request code 12, and
                        // onActivityResult expects the picked picture in test0.jpg.
                        groupUtil.openFileImageGridACT3(12);
                    }
                    break;

                case R.id.btn_map:
                    // The map button toggles. Without a location it starts an AsyncLocationTask,
                    // and setLocation stores the result. With a location it drops it and restores
                    // the plain icon.
                    if (latitu == null) {
                        Toast.makeText(DiscussACT.this, R.string.getting_map, Toast.LENGTH_SHORT).show();
                        new AsyncLocationTask(DiscussACT.this).execute(DiscussACT.this);
                    } else {
                        latitu = null;
                        btn_map.setImageResource(R.drawable.map_w);
                    }
                    break;
            }
        }
    };

    private void delImgACT() {
        // The delete screen gets the temporary file path and answers under request code 14; a
        // result code of 14 makes onActivityResult delete the file and drop the picture.
        Intent intent = new Intent(this, DelDiscussImgACT.class);
        intent.putExtra("img", sIconPath);
        if (sIconPath != null) {
            startActivityForResult(intent, 14);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.discuss;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log.d("onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Any returning screen re-enables the action buttons.
        action_doing = false;

        // Request code 50 with an OK result carries the "ids" and "names" extras, which become
        // circle_id and the group label. groupnames is found only in speed_start mode, the only
        // mode that shows the group row.
        if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                circle_id = data.getStringExtra("ids");
                groupnames.setText(data.getStringExtra("names"));
            }
        } else {
            switch (requestCode) {
                case 10:
                    // For a camera capture, cropping starts through groupUtil only if it reports a
                    // captured image; otherwise the method returns before the result-code switch.
                    // An exception here only shows a failure notice.
                    try {
                        if (groupUtil.isCatureImg()) {
                            groupUtil.doCropPhoto();
                        } else {
                            return;
                        }

                    } catch (Exception e) {
                        Toast.makeText(DiscussACT.this, R.string.operation_failed, Toast.LENGTH_LONG).show();
                    }

                    // 裁剪图片
                    break;
                case 11:
                    // The cropped bitmap arrives in the "data" extra. It is written to the fixed
                    // temporary file and decoded back from there, so mBitmap matches the file at
                    // sIconPath. A missing intent, extras bundle or bitmap returns early.
                    File tempIcon = new File("/sdcard/DCIM/.Camera/test.jpg");
                    log.d("data:" + data);
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        log.d("extras:" + extras);
                        if (extras != null) {
                            Bitmap photo = extras.getParcelable("data");
                            log.d("photo:" + photo + ", im:" + (Bitmap) extras.get("data"));
                            if (photo != null) {
                                GroupUtil.writeBitmap(photo, tempIcon);
                                mBitmap = BitmapFactory.decodeFile("/sdcard/DCIM/.Camera/test.jpg");
                                if (mBitmap != null) {
                                    cut_img.setVisibility(View.VISIBLE);
                                    // This path shows the cropped bitmap itself in the preview,
                                    // while the other paths show a copy scaled by getScaleBitmap.
                                    cut_img.setImageBitmap(photo);
                                    sharePic();
                                }
                                sIconPath = "/sdcard/DCIM/.Camera/test.jpg";
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }

                    // 展示临时图片
                    break;
                case 12:
                    // The gallery leaves its pick in test0.jpg. copyTempFile(1) renames it to
                    // test.jpg, which is then decoded and shown scaled. If either file is missing,
                    // the method returns.
                    File zeroFile = new File("/sdcard/DCIM/.Camera/test0.jpg");
                    log.d("tempIcon0.exists:" + zeroFile.exists());
                    if (zeroFile.exists()) {
                        copyTempFile(1);
                        File tempFile = new File("/sdcard/DCIM/.Camera/test.jpg");
                        if (tempFile.exists()) {
                            sIconPath = tempFile.getPath();
                            mBitmap = BitmapFactory.decodeFile("/sdcard/DCIM/.Camera/test.jpg");
                            if (mBitmap != null) {
                                cut_img.setVisibility(View.VISIBLE);
                                cut_img.setImageBitmap(getScaleBitmap(mBitmap));
                                sharePic();
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                    break;
            }
            // Reached for any other request code, and for codes 10, 11 and 12 when they did not
            // return early; this switch reacts to the result code, not the request code.
            switch (resultCode) {
                case RESULT_CANCELED:
                    // A cancelled result or result code 13 only redisplays a picture that is
                    // already attached and fills an empty text box.
                    if (mBitmap != null) {
                        cut_img.setVisibility(View.VISIBLE);
                        cut_img.setImageBitmap(getScaleBitmap(mBitmap));
                        sharePic();
                    }
                    break;

                case 13:
                    if (mBitmap != null) {
                        cut_img.setVisibility(View.VISIBLE);
                        cut_img.setImageBitmap(getScaleBitmap(mBitmap));
                        sharePic();
                    }
                    break;

                case 14: // 删除图片
                    // Removes the temporary file and clears the picture, so the next confirm sends
                    // text only.
                    File tempFile = new File("/sdcard/DCIM/.Camera/test.jpg");
                    tempFile.delete();
                    cut_img.setVisibility(View.GONE);
                    mBitmap = null;
                    break;
            }
        }
    }

    /**
     * Fills the text box with a default share line only when it is empty, so text the user wrote
     * is never replaced; this also keeps the picture-comment path from stopping on empty text.
     */
    private void sharePic() {
        if (!Tools.isEmpty(discuss.getText().toString())) {
            return;
        } else {

            discuss.setText(R.string.share_pic2);
        }
    }

    private void newDiscuss(String discuss, HDialog hd, int type) {
        // The form parts are either empty for a text-only post or one JPEG part named picName,
        // compressed at quality 100, the highest JPEG setting.
        HFormFile[] files = new HFormFile[1];
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); // 字节数组输出流在内存中创建一个字节数组缓冲区，所有发送到输出流的数据保存在该字节数组缓冲区中
        if (mBitmap == null) {
            files = new HFormFile[0];
        } else {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            files[0] = new HFormFile(picName, baos.toByteArray(), "pic", "image/jpg");
        }

        XMLRequestBodyers.DiscussPicXml vx = new XMLRequestBodyers.DiscussPicXml(getApplication(), files);
        vx.tel = phone_number;
        vx.id = circle_id;
        vx.content = discuss;
        // type is sent as gq and also picks the reply handler: 1, used by the speed path, selects
        // 12, and any other value selects 301.
        vx.gq = type;
        // The location goes out as two decimal strings only when one was fetched.
        if (latitu != null) {
            vx.la_lo = new String[]{String.valueOf(latitu[0]), String.valueOf(latitu[1])};
        }
        int hType = 301;
        if (type == 1)
            hType = 12;
        if (col == null) {
            col = new XmlProtocol(HandlerFactory.creator(hType, this), discussUrl, vx.toXMLByte(), hd, this);
        } else {
            col.reset(HandlerFactory.creator(hType, this), discussUrl, vx.toXMLByte());
        }

        // The request is marked as an upload, and tempcol is pointed at it so the dialog callbacks
        // check cancellation on this request. It is then handed to the application's task queue; a
        // failure to queue is only printed.
        col.upload(true);
        tempcol = col;
        try {
            ((GroupsAppliction) getApplication()).addTask(col.asTask(), 1); // 任务项为所发的文字或者图片

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void doResume() throws Exception {
        // Removes any leftover gallery file test0.jpg, re-enables the camera and gallery buttons,
        // and syncs the preview with mBitmap, scaling it when present.
        File tempIcon = new File("/sdcard/DCIM/.Camera/test0.jpg");
        if (tempIcon.exists()) {
            tempIcon.delete();
        }
        click_camera = false;
        click_galleray = false;
        if (mBitmap == null) {
            cut_img.setVisibility(View.GONE);
        } else {
            cut_img.setVisibility(View.VISIBLE);
            cut_img.setImageBitmap(getScaleBitmap(mBitmap));
        }
    }

    private void clearBitmap() {
        // The isRecycled check makes a second call harmless, as happens when a posted discussion
        // already released the picture before onDestroy.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    private void copyTempFile(int type) {// 修改临时文件，改名
        // Type 1 renames .Camera/test0.jpg to test.jpg, the path every other step reads, and
        // deletes test0.jpg if the rename left it behind. Type 2 works in the visible Camera
        // folder: it names the file test2.jpg and, if that rename failed, gives it a random UUID
        // name.
        String name = "";
        if (type == 2) {
            name = "test2.jpg";
            File oldFile = new File("/sdcard/DCIM/Camera/test0.jpg");
            oldFile.renameTo(new File("/sdcard/DCIM/Camera/" + name));
            if (oldFile.exists()) {
                String tempId = UUID.randomUUID().toString();
                oldFile.renameTo(new File("/sdcard/DCIM/Camera" + File.separator + tempId + ".jpg"));
            }
        } else {
            name = "test.jpg";
            File oldFile = new File("/sdcard/DCIM/.Camera/test0.jpg");
            oldFile.renameTo(new File("/sdcard/DCIM/.Camera/" + name));
            File zeroFile = new File("/sdcard/DCIM/.Camera/test0.jpg");
            if (zeroFile.exists()) {
                zeroFile.delete();
            }
        }
    }

    /**
     * Callback for the normal discussion request started by TempAfterLogin; its hit reads
     * DiscussData, whereas the speed path reads CommonData.
     */
    public class TempHDefaultDialog extends HDefaultDialog {

        @Override
        public void error() {
            removeLoading();

            Toast.makeText(DiscussACT.this, getText(R.string.net_error), Toast.LENGTH_LONG).show();

            if (tempcol.isCancle()) {
            }
        }

        @Override
        public void hit() {
            removeLoading();
            // Unlike the other callbacks, a cancelled request here shows a notice.
            if (tempcol.isCancle()) {
                Toast.makeText(DiscussACT.this, R.string.task_has_cancel, Toast.LENGTH_LONG).show();
            } else {
                try {
                    DiscussData data = dataCreator.getDiscussDataInstance();
                    if (data.isOk()) {
                        // On success, any test.jpg.jpg file is moved into the .big folder under
                        // the name ns from the reply, discuss_id is kept, and the picture is
                        // released before the SMS prompt is decided.
                        String ns = data.ns;
                        File tempIcon0 = new File("/sdcard/DCIM/.Camera/test.jpg.jpg");
                        if (tempIcon0.exists()) {
                            tempIcon0.renameTo(new File("/sdcard/DCIM/Camera/.big/" + ns));
                        }
                        discuss_id = data.w;
                        clearBitmap();
                        // needNotify decides from data.users and phones whether to ask before
                        // sending member notices; dlg_left then does the sending.
                        if (Util.needNotify(data.users, phones, DiscussACT.this)) // 短信通知
                        {
                            showCommonDialog(R.string.sms_notify, R.string.discuss);
                        } else {
                            finish();
                        }

                    } else {
                        Toast.makeText(DiscussACT.this, getText(R.string.operation_failed), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void doConfirm() {
        // Shows progress and registers TempAfterLogin with the application, so the discussion is
        // sent only when the application reports a successful login; onError and onFall do
        // nothing, so progress is not removed on those outcomes.
        showLoading();
        GroupsAppliction.IafterLogin afterLogin = new TempAfterLogin();
        GroupsAppliction app = (GroupsAppliction) getApplication();

        app.addAfterLoginTask(afterLogin);

    }

    public class TempAfterLogin implements GroupsAppliction.IafterLogin {

        @Override
        public void onError() {
        }

        @Override
        public void onFall() {

        }

        @Override
        public void onSucceed() {
            // Reads the editor again at send time, untrimmed, unlike the trimmed text checked on
            // confirm, and posts as type 0 with TempHDefaultDialog as the callback.
            String dis = discuss.getText().toString();

            HDefaultDialog svd = new TempHDefaultDialog();
            newDiscuss(dis, svd, 0);
        }

    }

    @Override
    protected void dlg_left() {

        // Left button of the SMS prompt: sends the notice to members, using phones2 and sms on the
        // speed path or the DiscussData mc and mc2 fields otherwise, and then closes the screen
        // even if that throws.
        if (speed_start) {
            // 短息通知
            Util.notifyMember(DiscussACT.this, phones2, sms);
        } else {
            // 短信通知
            try {
                DiscussData data = dataCreator.getDiscussDataInstance();
                Util.notifyMember(phones, phone_number, DiscussACT.this, data.mc, data.mc2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        finish();
    }

    @Override
    protected void dlg_right() {
        // The right button declines the notice and closes the screen.
        super.dlg_right();
        finish();
    }

    private void sendComment(String comment) {
        // Text-only comment. The body comes from toSendCommentXml as plain bytes and is not marked
        // as an upload; k1 is 0 and g1 is page_num * 2 = 20.
        int k1 = 0;
        log.d("sendComment ----------> url = " + Url + " , _id = " + _id + ", groupId= " + groupId);
        XMLRequestBodyers.CommentXml commentXml = new XMLRequestBodyers.CommentXml(getApplication(), groupId);
        commentXml.tel = phone_number;
        commentXml._id = _id;
        commentXml.k1 = k1;
        commentXml.mo = mo;
        commentXml.pid = pid;
        commentXml.g1 = page_num * 2;
        commentXml.comment = comment;

        int type;
        HDefaultDialog commentDialog = new HDefaultDialog() {

            @Override
            public void error() {
                removeLoading(); // 移除进度
                Toast.makeText(DiscussACT.this, getText(R.string.net_error), Toast.LENGTH_SHORT).show();
                if (tempcol.isCancle()) {
                }
            }

            // The reply is read from the data type that matches the handler chosen below:
            // DiscussData for dis, speech data for yuxin, and comment data otherwise.
            @Override
            public void hit() {
                if (!tempcol.isCancle()) {
                    removeLoading();
                    try {
                        BaseData data;
                        if (dis) {
                            data = dataCreator.getDiscussDataInstance();
                        } else {
                            if (yuxin) {
                                data = dataCreator.getSpeechData();
                            } else {
                                data = dataCreator.getCommentDataInstance();
                            }
                        }
                        if (data.isOk()) {
                            String m1 = DiscussACT.this.getText(R.string.operation_success).toString();
                            Toast.makeText(DiscussACT.this, m1, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(DiscussACT.this, data.srsh_s4, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        // dis takes priority over yuxin: dis selects handler 301, yuxin selects 70, and the
        // default is 5.
        type = 5;
        if (dis)
            type = 301;
        else {
            if (yuxin)
                type = 70;
            else
                type = 5;
        }
        // sendcol is shared with sendComment2; reset swaps the handler, URL and body, and only the
        // first call passes a dialog.
        if (sendcol == null) {
            sendcol = new XmlProtocol(HandlerFactory.creator(type, this), Url, commentXml.toSendCommentXml().getBytes(), commentDialog, this);
        } else {
            sendcol.reset(HandlerFactory.creator(type, this), Url, commentXml.toSendCommentXml().getBytes());
        }

        // Points tempcol at this request so the callback above checks its cancel state.
        tempcol = sendcol;

        try {
            ((GroupsAppliction) getApplication()).addTask(sendcol.asTask(), 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendComment2(String comment) {
        int k1 = 0;
        // Picture comment: the same fields as sendComment, but sent as a multipart body with the
        // JPEG part and with 6 as the default handler instead of 5.
        HFormFile[] files = new HFormFile[1];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (mBitmap == null) {
            files = new HFormFile[0];
        } else {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            files[0] = new HFormFile(picName, baos.toByteArray(), "pic", "image/jpg");
        }
        XMLRequestBodyers.CommentPicXml commentXml = new XMLRequestBodyers.CommentPicXml(getApplication(), files);
        commentXml.tel = phone_number;
        commentXml._id = _id;
        commentXml.k1 = k1;
        commentXml.g1 = page_num * 2;
        commentXml.mo = mo;
        commentXml.pid = pid;
        commentXml.comment = comment;

        int type;

        HDefaultDialog commentDialog = new HDefaultDialog() {

            @Override
            public void error() {
                removeLoading(); // 移除进度
                Toast.makeText(DiscussACT.this, getText(R.string.net_error), Toast.LENGTH_SHORT).show();
                if (tempcol.isCancle()) {
                }
            }

            @Override
            public void hit() {
                if (!tempcol.isCancle()) {
                    removeLoading();
                    try {
                        BaseData data;
                        if (dis) {
                            data = dataCreator.getDiscussDataInstance();
                        } else {
                            if (yuxin) {
                                data = dataCreator.getSpeechData();
                            } else {
                                data = dataCreator.getCommentDataInstance();
                            }
                        }
                        if (data.isOk()) {
                            String m1 = DiscussACT.this.getText(R.string.operation_success).toString();
                            Toast.makeText(DiscussACT.this, m1, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(DiscussACT.this, data.srsh_s4, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        type = 6;
        if (dis)
            type = 301;
        else {
            if (yuxin)
                type = 70;
            else
                type = 6;
        }
        if (sendcol == null) {
            sendcol = new XmlProtocol(HandlerFactory.creator(type, this), Url, commentXml.toXMLByte(), commentDialog, this);
        } else {
            sendcol.reset(HandlerFactory.creator(type, this), Url, commentXml.toXMLByte());
        }

        // Marked as an upload, as newDiscuss does; sendComment does not set this.
        sendcol.upload(true);
        tempcol = sendcol;

        try {
            ((GroupsAppliction) getApplication()).addTask(sendcol.asTask(), 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on first use by getScaleBitmap.
     */
    Hutils util;

    private Bitmap getScaleBitmap(Bitmap map) {
        // Scales the picture to the pixel size of the camera_w drawable, which is decoded on every
        // call only to read its size; as a side effect it makes cut_img visible.
        if (util == null) {
            util = new Hutils(this);
        }
        cut_img.setVisibility(View.VISIBLE);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.camera_w);
        map = util.resizeImage(map, bm.getWidth(), bm.getHeight());
        return map;
    }

    /**
     * 获得位置回调
     *
     * @param latitu
     */
    public void setLocation(double[] latitu) {
        // The value is stored before the check, so after a failed lookup latitu is null and the
        // next tap on the map button starts a new lookup.
        this.latitu = latitu;
        if (latitu == null) {
            Toast.makeText(DiscussACT.this, R.string.get_map_failure, Toast.LENGTH_LONG).show();
        } else {
            btn_map.setImageResource(R.drawable.map_x);
        }
    }

    @Override
    public void drawScroll(int width, int currX, int mCurScreen) {

    }
}
