/*
 * Holds shared constants: intent extra and preference keys, request and result codes, page sizes,
 * storage paths under /sdcard, file formats, and push-service settings and action names. Almost
 * every field is static final. SHARE_MOMENT_LOCALE_PIC_W, SHARE_MOMENT_LOCALE_PIC_H and ISMYORJOIN
 * are plain static fields, so any class can change them for the whole process. getZeroPic and
 * getOnePic are the only methods, and they build the names of the special images.
 */
package miriren.groups.util;

import java.io.File;

/**
 * Constant value
 */
public class Constants {

    // -------------------------------------------------------
    
    public static int SHARE_MOMENT_LOCALE_PIC_W = 32;
    /**
     * Like the width above, this is not final, so the value a reader gets depends on whether some
     * code has reassigned it at runtime.
     */
    public static int SHARE_MOMENT_LOCALE_PIC_H = 60;
    
    // -----channel
    public static final String XMPP_MESSAGE = "xmpp_msg";   //用户发的消息
    
    
    // -----camera
    public static final int TAKE_PICTURE = 10;
    /**
     * These int constants are compile-time constants, so the compiler copies their values into the
     * classes that use them, and changing one means rebuilding those classes.
     */
    public static final int PAGE_ALL = 10000;
    public static final int PAGE_BUFEN = 10;
    public static final int PAGE_RECOMMEND = 50;
    
    public static final String photo_temp_name = "photo_temp";

    public static final String TAKE_CAPTURE_URI = "capture_uri";

    /**
     * photo path
     */
    public static final String icon_path_camera = "/sdcard/DCIM/Camera/.lianluo";
    public static final String icon_path_camera_show = "/sdcard/DCIM/Camera/lianluo";
    public static final int PLATTER_NUM = 5;
    public static final int HEAT_GAP_FOR_MAIN = 5;

    public static final String MAP_PLACE_PATH = "/sdcard/DCIM/Camera/.lianluo/map";
    /**
     * File.separator is computed at runtime, so this path is built when the class is initialized
     * rather than inlined. On Android the separator is "/", which gives
     * "/sdcard/DCIM/Camera/.lianluo/photo_temp.jpg".
     */
    public static final String  TAKE_CAMARO_PHOTO_PATH  = icon_path_camera + File.separator + "photo_temp.jpg";
    
    public static final String PATH_BACKUP_NAME = "backup";
    
    public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";
    

    // 特殊图片约定规则：
    // 第2位数字：
    // 1 表示是底图，2表示浮层图
    // 第3位数字：
    // 1 是真实数据的图
    // 0 是补充的图

    public static String getZeroPic(String pName) {
        // For pName "x" this returns "1_0_x_0", while getOnePic returns "1_1_x_0". The two names
        // differ only in the second underscore-separated field, so they never collide for the same
        // pName; a null pName becomes "null" through string concatenation.
        return "1_0_" + pName + "_0";
    }

    public static String getOnePic(String pName) {
        return "1_1_" + pName + "_0";
    }

    public static final String GROUP_TP = "group_tp";
    public static final String GROUP_EST = "est";
    public static final String GROUP_PHOTO = "photo";
    public static final String GROUP_T = "t";

    // -----------大图
    public static final String NS = "ns";// 南纬
    public static final String GZD = "gzd";// 高纬度
    public static final String GCS = "gcs";// 格陵兰冰盖，南极西部冰盖
    public static final String ZD = "zd";// 赤道附近
    public static final String GMT = "gmt";
    
    //---------导航
    public static final int LAUNCH_SUMMARY = 1; //从概况那个地方过来的
    /**
     * LAUNCH_SUMMARY, LAUNCH_SELF and LAUNCH_MAIN take the distinct values 1 to 3, so a receiver
     * can switch on them.
     */
    public static final int LAUNCH_SELF = 2;// 我的部落
    public static final int LAUNCH_MAIN = 3;//我的大本营
    
    //----------tag
    public static final String MYGROUP = "mj";//我的群
    public static final String KEY_MY = "my";
    public static final String KEY_HE = "he";
    
    /**
     * The request codes 100 to 103 and GRIDACT (11) are all distinct and none equals TAKE_PICTURE
     * (10), so each request can be told apart by its code. The result codes 200 to 202 below do
     * not overlap any of them.
     */
    public static final int REQUEST_CODE1 = 100;
    public static final int REQUEST_CODE2 = 101;
    public static final int REQUEST_CODE3 = 102;
    public static final int REQUEST_CODE4 = 103;
    public static final int GRIDACT = 11;
    
    
    public static final int RESULT_CODE1 = 200;
    public static final int RESULT_CODE2 = 201;
    public static final int RESULT_CODE3 = 202;
    
    public static final String CUT_PHOTO = "cut_photo";
    
    /******XMPP**********XMPP **********XMPP**********XMPP **********XMPP**********XMPP **********XMPP**********XMPP **********XMPP**********XMPP */
    public static final String XMPP_USERNAME      = "XMPP_USERNAME";
    public static final String XMPP_PASSWORD      = "XMPP_PASSWORD";
    public static final String XMPP_USERID      = "XMPP_USERID";
    public static final String XMPP_HOST        = "XMPP_HOST";
    public static final String XMPP_PORT        = "XMPP_PORT";
    public static final String XMPP_DISCUSS = "xmpp_discuss";
    ///////////////////////////////////////////////////////////////////////////
    public static final String UID = "uid";
    public static final String FORMAT_PNG = "png";
    public static final String FORMAT_JPG = "jpg";
    public static final String FORMAT_XML = "xml";
    public static final String FORMAT_ZIP = "zip";
    public static final String GROUP_ITEM = "gItem";
    public static final String GROUP_NAME = "gName";
    public static final String GROUP_NAMES = "names";
    public static final String GROUP_IDS = "ids";
    public static final String GROUP_ZO = "gZo";
    public static final String FROM_WHERE = "from_where";
    public static final String LAUNCH = "launch";
    
    //user state
    public static final String USER_STATE = "state";
    //user uid
    public static final String USER_UID = "uid";
    //user name
    public static final String USER_NAME = "uName";
    //group id
    public static final String GROUP_ID = "groupId";
    
    /**
     * JPG includes the leading dot and FORMAT_JPG does not; joining DOT and FORMAT_JPG gives the
     * same suffix.
     */
    public static final String JPG = ".jpg";
    public static final String DOT = ".";
    
    
    public static final String ROOT_MNT = "mnt/";
    public static final String ROOT = "/sdcard";

    public static final String IS_ANIM = "isAnim";
    
    public static final String OK = "OK";
    
    /**
     * Built from ROOT: downpath is "/sdcard/APPFOLDER/" with a trailing separator, so a file name
     * can be appended to it directly. The backup paths name files that sit directly in ROOT.
     */
    public static final String downpath = ROOT + File.separator + "APPFOLDER" + File.separator;
    public static final String BACKUP_XML_PATH = ROOT + File.separator + "backup.xml";
    public static final String BACKUP_ZIP_PATH = ROOT + File.separator + "backup.zip";
    //分享log的中转站
    public static final String TARGET = "target";
    public static final String EXTRA_PHOTO = "extra_photo";
    public static final String TAKE_PLACE = "place";
    /***Item************Item************Item************Item************Item*******************/
    public static final int GROUP_ITEM_ACTIVITY = 1;
    public static final int GROUP_ITEM_VOTE = 2;
    public static final int GROUP_ITEM_VOICE = 3;
    public static final int GROUP_ITEM_DICUSS = 4;
    
    /***from 哪个からよ！********************************/
    public static final int FROM_TOPIC = 1;
    /**
     * The FROM_ values run from 1 to 7 without gaps or repeats. They share numbers with the
     * LAUNCH_ and GROUP_ITEM_ codes, so a value alone does not show which set it belongs to.
     */
    public static final int FROM_SHARE = 2;
    public static final int FROM_PERSION = 3;
    public static final int FROM_HE_ME = 4;
    public static final int FROM_HMAIN = 5;
    public static final int FROM_MYHOME = 6;
    public static final int FROM_GMAIN = 7;
    
    /***圖片 名字 實代表*******************************/
    public static final String IMAGE_NAME = "image";
    public static final String IMAGE_JPG = "image/jpg";
    /**
     * Shared and mutable across the process; it starts false and stays false until some code
     * assigns it.
     */
    public static boolean ISMYORJOIN = false;
    
    public static final int PHOTO_PIC_WH = 100;
    
    
    /*******Push service*******Push service*******Push service*******Push service*******Push service*******Push service*******Push service*******Push service********/
    public static final String PUSH_APIKEY = "YOUR_PUSH_API_KEY";
    public static final String PUSH_VERSION = "0.5.0";
    public static final String PUSH_XMLPPHOST = "push.example";
    public static final int    PUSH_XMLPPPORT = 6777;
    /**
     * API_KEY, VERSION and DEVICE_ID each hold their own name as their value, unlike PUSH_APIKEY
     * and PUSH_VERSION, which hold settings.
     */
    public static final String API_KEY = "API_KEY";
    public static final String VERSION = "VERSION";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String PUSH_ANDROID_PN = "androidpn";

    public static final String SERVICE_NAME = "lianluoquan.groups.push.NotificationService";
    public static final String SP_NAME_PUSH = "lianluoquan_push";

    public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";
    public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

    public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";
    public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";

    public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";
    public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";
    public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
    public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";

    /**
     * The four action strings share one prefix and differ in their last part, so each intent
     * action is unique.
     */
    public static final String ACTION_SHOW_NOTIFICATION = "lianluoquan.push.SHOW_NOTIFICATION";
    public static final String ACTION_NOTIFICATION_CLICKED = "lianluoquan.push.NOTIFICATION_CLICKED";
    public static final String ACTION_NOTIFICATION_CLEARED = "lianluoquan.push.NOTIFICATION_CLEARED";
    public static final String ACTION_RECONNECT = "lianluoquan.push.ACTION_RECONNECT";

    public static final String CLEAR_POPUP_BAR = "CLEAR_POPUP_BAR";
    public static final String IS_PUSH_STARTED = "IS_PUSH_STARTED";
    /**
     * The value ends in FRESH_GROUP and so differs from the field name; code must use this field
     * rather than retyping the name.
     */
    public static final String IS_PUSH_STARTED_FOR_FRESH_GROUP = "IS_PUSH_STARTED_FRESH_GROUP";
    
    
    public static final String AUTO_LOGIN = "auto_login";
}
