/*
 * Keeps small app settings in Android SharedPreferences, spread over four private files. The file
 * named by SYN_WEIBOS holds per-account sync flags, integer authorization states and account id
 * strings. FILENAME holds login details, feature and tip flags, per-user upload markers and the
 * camera capture URI. The file named by EXITGROUP_ID uses group ids as its keys, and the file
 * opened by getSharedPrefs holds push login data, a device id and message counters. Every method
 * is static and opens its file from the given Context on each call, so the class holds no state
 * and each setter pairs with its getter only through a shared key constant.
 */
package miriren.groups.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来保存应用程序设置等一些不太多的常量信息 数据保存在/data/data/packagename/shared_prefs/xxx.xml文件中，
 */
public class SettingHelper {

    /**
     * Kept apart from NOTE_USERNAME, so the last login number can differ from the stored user
     * number; both live in FILENAME, so clearAll removes both.
     */
    public final static String NOTE_USER_LOGINNUMBER = "last_num"; // 保存登录
    // 的手机号码
    private static final String REGISTER = "register";

    /**
     * Keys for account id strings, all stored in the file named by SYN_WEIBOS; each getter returns
     * an empty string until its matching save method has run.
     */
    public final static String DOUBAN_ID = "douban_id";
    public final static String TENCENT_ID = "tencent_id";
    public final static String KAIXIN_ID = "kaixin_id";
    public final static String SINA_ID = "sina_id";
    public final static String RENREN_ID = "renren_id";
    public final static String SOHU_ID = "sohu_id";
    public final static String WANGYI_ID = "wangyi_id";
    public final static String JIEPANG_ID = "jiepang_id";

    /**
     * Boolean sync-flag keys, stored in the same file as the id strings and the AUTH_ integers.
     */
    public final static String SYN_SINA = "syn_sina";
    public final static String SYN_TENCENT = "syn_tencent";
    public final static String SYN_KAIXIN = "syn_kaixin";
    public final static String SYN_RENREN = "syn_renren";
    public final static String SYN_DOUBAN = "syn_douban";
    public final static String SYN_SOHU = "syn_sohu";
    public final static String SYN_WANGYI = "syn_wangyi";
    /**
     * This constant is never used as a key; every SYN_, AUTH_ and _ID method passes it to
     * getSharedPreferences as the file name.
     */
    public final static String SYN_WEIBOS = "syn_weibos";
    /**
     * Integer keys for an authorization state; every matching getter falls back to -1, so -1 means
     * nothing was saved unless a caller stored -1 itself.
     */
    public final static String AUTH_SINA = "auth_sina";
    public final static String AUTH_TENCENT = "auth_tencent";
    public final static String AUTH_KAIXIN = "auth_kaixin";
    public final static String AUTH_RENREN = "auth_renren";
    public final static String AUTH_DOUBAN = "auth_douban";
    public final static String AUTH_SOHU = "auth_sohu";
    public final static String AUTH_WANGYI = "auth_wangyi";
    public final static String AUTH_JIEPANG = "auth_jiebang";


    /**
     * Each sync setter opens the SYN_WEIBOS file, writes one boolean and calls commit, which
     * writes to disk synchronously on the calling thread; the success flag that commit returns is
     * not read.
     */
    public static void setSyn_sina(Context context, boolean Syn) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(SYN_SINA, Syn);
        ed.commit();
    }

    /**
     * Sync getters fall back to false, so on a fresh install every account reports sync as off
     * until its setter has stored true.
     */
    public static boolean getSyn_sina(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        boolean syn_sina = sp.getBoolean(SYN_SINA, false);
        return syn_sina;
    }

    public static void setSyn_tencent(Context context, boolean Syn) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(SYN_TENCENT, Syn);
        ed.commit();
    }

    public static boolean getSyn_tencent(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        boolean syn_tencent = sp.getBoolean(SYN_TENCENT, false);
        return syn_tencent;
    }

    public static void setSyn_kaixin(Context context, boolean Syn) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(SYN_KAIXIN, Syn);
        ed.commit();
    }

    public static boolean getSyn_kaixin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        boolean syn_kaixin = sp.getBoolean(SYN_KAIXIN, false);
        return syn_kaixin;
    }

    public static void setSyn_renren(Context context, boolean Syn) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(SYN_RENREN, Syn);
        ed.commit();
    }

    /**
     * Named with a get_ prefix, unlike the getters above, but it reads the same file the same way
     * with the same false default.
     */
    public static boolean get_syn_renren(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        boolean syn_renren = sp.getBoolean(SYN_RENREN, false);
        return syn_renren;
    }

    /**
     * Setters from here on use a save_ prefix instead of set_, but they write the same file with
     * the same single-commit pattern.
     */
    public static void save_syn_douban(Context context, boolean Syn) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(SYN_DOUBAN, Syn);
        ed.commit();
    }

    public static boolean get_syn_douban(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        boolean syn_douban = sp.getBoolean(SYN_DOUBAN, false);
        return syn_douban;
    }

    public static void save_syn_sohu(Context context, boolean Syn) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(SYN_SOHU, Syn);
        ed.commit();
    }

    public static boolean get_syn_sohu(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        boolean syn_sohu = sp.getBoolean(SYN_SOHU, false);
        return syn_sohu;
    }

    public static void save_syn_wangyi(Context context, boolean Syn) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(SYN_WANGYI, Syn);
        ed.commit();
    }

    public static boolean get_syn_wangyi(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        boolean syn_wangyi = sp.getBoolean(SYN_WANGYI, false);
        return syn_wangyi;
    }

    /**
     * The int is stored as given, with no range check, so the matching getter returns exactly what
     * was saved here, including negative values.
     */
    public static void save_auth_sina(Context context, int auth_istrue) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putInt(AUTH_SINA, auth_istrue);
        ed.commit();
    }

    public static int get_auth_sina(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        // The -1 default is what a caller sees before any save_auth_ call for this key, and also
        // after the key's file has been deleted.
        int auth_sina = sp.getInt(AUTH_SINA, -1);
        return auth_sina;
    }

    public static void save_auth_tencent(Context context, int auth_istrue) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putInt(AUTH_TENCENT, auth_istrue);
        ed.commit();
    }

    public static int get_auth_tencent(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        int auth_tencent = sp.getInt(AUTH_TENCENT, -1);
        return auth_tencent;
    }

    public static void save_auth_kaixin(Context context, int auth_istrue) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putInt(AUTH_KAIXIN, auth_istrue);
        ed.commit();
    }

    public static int get_auth_kaixin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        int auth_kaixin = sp.getInt(AUTH_KAIXIN, -1);
        return auth_kaixin;
    }

    public static void save_auth_renren(Context context, int auth_istrue) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putInt(AUTH_RENREN, auth_istrue);
        ed.commit();
    }

    public static int get_auth_renren(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        int auth_renren = sp.getInt(AUTH_RENREN, -1);
        return auth_renren;
    }

    public static void save_auth_douban(Context context, int auth_istrue) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putInt(AUTH_DOUBAN, auth_istrue);
        ed.commit();
    }

    public static int get_auth_douban(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        int auth_douban = sp.getInt(AUTH_DOUBAN, -1);
        return auth_douban;
    }

    public static void save_auth_sohu(Context context, int auth_istrue) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putInt(AUTH_SOHU, auth_istrue);
        ed.commit();
    }

    public static int get_auth_sohu(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        int auth_sohu = sp.getInt(AUTH_SOHU, -1);
        return auth_sohu;
    }

    public static void save_auth_wangyi(Context context, int auth_istrue) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putInt(AUTH_WANGYI, auth_istrue);
        ed.commit();
    }

    public static int get_auth_wangyi(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        int auth_wangyi = sp.getInt(AUTH_WANGYI, -1);
        return auth_wangyi;
    }

    public static void save_auth_jiepang(Context context, int auth_istrue) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putInt(AUTH_JIEPANG, auth_istrue);
        ed.commit();
    }

    /**
     * Reads through the same constant that the matching save method writes, so the pair agrees on
     * the key whatever its string value is.
     */
    public static int get_auth_jiepang(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        int auth_wangyi = sp.getInt(AUTH_JIEPANG, -1);
        return auth_wangyi;
    }

    /**
     * Stores the id verbatim; putString with a null value removes the key, after which the getter
     * returns the empty-string default again.
     */
    public static void save_sina_id(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(SINA_ID, id);
        ed.commit();
    }

    /**
     * An empty result means no id is stored. Because a null value removes the key instead of
     * storing it, this getter cannot return null.
     */
    public static String get_sina_id(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        String sina_id = sp.getString(SINA_ID, "");
        return sina_id;
    }

    public static void save_tencent_id(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(TENCENT_ID, id);
        ed.commit();
    }

    public static String get_tencent_id(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        String tencent_id = sp.getString(TENCENT_ID, "");
        return tencent_id;
    }

    public static void save_kaixin_id(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(KAIXIN_ID, id);
        ed.commit();
    }

    public static String get_kaixin_id(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        String kaixin_id = sp.getString(KAIXIN_ID, "");
        return kaixin_id;
    }

    public static void save_renren_id(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(RENREN_ID, id);
        ed.commit();
    }

    public static String get_renren_id(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        String renren_id = sp.getString(RENREN_ID, "");
        return renren_id;
    }

    public static void save_douban_id(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(DOUBAN_ID, id);
        ed.commit();
    }

    public static String get_douban_id(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        String douban_id = sp.getString(DOUBAN_ID, "");
        return douban_id;
    }

    public static void save_sohu_id(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(SOHU_ID, id);
        ed.commit();
    }

    public static String get_sohu_id(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        String sohu_id = sp.getString(SOHU_ID, "");
        return sohu_id;
    }

    public static void save_wangyi_id(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(WANGYI_ID, id);
        ed.commit();
    }

    public static String get_wangyi_id(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        String wangyi_id = sp.getString(WANGYI_ID, "");
        return wangyi_id;
    }

    public static void save_jiepang_id(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(JIEPANG_ID, id);
        ed.commit();
    }

    /**
     * Same empty-string default as the other id getters, read from the SYN_WEIBOS file.
     */
    public static String get_jiepang_id(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYN_WEIBOS,
                Context.MODE_PRIVATE);
        String wangyi_id = sp.getString(JIEPANG_ID, "");
        return wangyi_id;
    }


    /**
     * The keys from here down live in FILENAME, except where a method opens another file by name.
     */
    public final static String NOTE_MSG = "msg";

    public final static String NOTE_USERNAME = "number";

    public final static String NOTE_PWD = "pwd";

    public final static String NOTE_EMAIL = "email";

    public final static String NOTE_GUID = "guid";

    /**
     * The private keys here can only be reached through the getter and setter pairs below.
     */
    private final static String NOTE_VF = "validfriend";

    private final static String FIRSTREGISTER = "firstregister";

    /**
     * getPref opens this file, and so do most methods below; clearAll empties it, including
     * capture_uri and the uid-suffixed upload keys.
     */
    public final static String FILENAME = "lianluoquan";

    private final static String NOTE_TIP_GMAIN = "tipgmain";


    private final static String NOTE_TIP_GLIST = "tipglist";

    private final static String RECOMMENT = "recomment";

    private final static String FINDFRIENDS = "findfriends";

    private final static String USER_UID = "user_uid";

    /**
     * Used as a prefix: the upload methods append the user's uid, so one file holds a separate
     * flag and week string for each user.
     */
    private static final String UPLOAD_ADDRESS_BOOK = "uploadaddressbook";

    private static final String UPLOAD_ADDRESS_BOOK_WEEK = "uploadaddressbookweek";

    private static final String SEARCH_GROUP_LIST = "searchgrouplist";

    /**
     * Writes the value that getUserNumber reads back; it does not touch the last-login number key.
     */
    public static void write_username(Context context, String number) {
        SharedPreferences sp = context.getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(NOTE_USERNAME, number);
        ed.commit();
    }

    /**
     * Pairs with getPwd through NOTE_PWD in FILENAME; the string is written exactly as passed in.
     */
    public static void setPswd(Context context, String pwd) {
        SharedPreferences sp = context.getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(NOTE_PWD, pwd);
        ed.commit();
    }

    /**
     * Returns what write_username stored, or an empty string if nothing is stored or after
     * clearAll.
     */
    public static String getUserNumber(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        String number_tmp = sp.getString(NOTE_USERNAME, "");
        return number_tmp;
    }

    public static String getUserLastNumber(Context context) {

        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        String number_tmp = sp.getString(NOTE_USER_LOGINNUMBER, "");
        return number_tmp;
    }

    public static void setUserLastNumber(Context context, String lastNum) {
        SharedPreferences sp = context.getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(NOTE_USER_LOGINNUMBER, lastNum);
        ed.commit();
    }

    /**
     * The empty-string default is also what a caller gets after clearAll, since USER_UID lives in
     * FILENAME.
     */
    public static String getUserUid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        return sp.getString(USER_UID, "");
    }

    public static void setUserUid(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(USER_UID, uid);
        ed.commit();
    }

    public static void setEmail(Context context, String Email) {
        SharedPreferences sp = context.getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(NOTE_EMAIL, Email);
        ed.commit();
    }

    public static String getEmail(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        String number_tmp = sp.getString(NOTE_EMAIL, "");
        return number_tmp;
    }

    public static String getPwd(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        String number_tmp = sp.getString(NOTE_PWD, "");
        return number_tmp;
    }

    /**
     * Defaults to true, unlike most flags here, so the message setting counts as on until
     * setMsgState has committed false.
     */
    public static boolean MsgIsOn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        boolean ison = sp.getBoolean(NOTE_MSG, true);
        return ison;
    }

    public static void setMsgState(Context context, boolean ison) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(NOTE_MSG, ison);
        ed.commit();
    }


    /**
     * Also defaults to true: it reports a first registration until false is committed, and
     * clearAll sets it back to that state by removing the key.
     */
    public static boolean IsFirstRegister(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        boolean ison = sp.getBoolean(FIRSTREGISTER, true);
        return ison;
    }

    public static void setFirstRegister(Context context, boolean ison) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(FIRSTREGISTER, ison);
        ed.commit();
    }

    /**
     * Defaults to false, so the guid state counts as off until setGuidState commits true.
     */
    public static boolean GuidIsOn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean(NOTE_GUID, false);
    }

    public static void setGuidState(Context context, boolean ison) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(NOTE_GUID, ison);
        ed.commit();
    }


    /**
     * Defaults to false until setValidFriendState commits true.
     */
    public static boolean validFriendIsOn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean(NOTE_VF, false);
    }

    public static void setValidFriendState(Context context, boolean ison) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(NOTE_VF, ison);
        ed.commit();
    }

    /**
     * The tip flags below all default to false, so each one reads as off until its own setter
     * commits true.
     */
    public static boolean TipGroupMainIsOn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean(NOTE_TIP_GMAIN, false);
    }

    public static void setTipGroupMainState(Context context, boolean ison) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(NOTE_TIP_GMAIN, ison);
        ed.commit();
    }

    public static boolean TipGroupListIsOn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean(NOTE_TIP_GLIST, false);
    }

    public static void setTipGroupListState(Context context, boolean ison) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(NOTE_TIP_GLIST, ison);
        ed.commit();
    }

    public static boolean TipRecommentIsOn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean(RECOMMENT, false);
    }

    public static void setTipRecommentState(Context context, boolean ison) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(RECOMMENT, ison);
        ed.commit();
    }

    public static boolean TipFindFriendsIsOn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean(FINDFRIENDS, false);
    }

    public static void setTipFindFriendsState(Context context, boolean ison) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(FINDFRIENDS, ison);
        ed.commit();
    }

    /**
     * Unlike the other constants, this names a whole preferences file that stores group ids, not a
     * key inside FILENAME.
     */
    public final static String EXITGROUP_ID = "exitgroup_id";

    /**
     * Stores the group id as both key and value, so repeated calls with the same id leave a single
     * entry and the file works as a set of ids.
     */
    public static void setExit_group(Context context, String groupid) {
        SharedPreferences sp = context.getSharedPreferences(EXITGROUP_ID,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(groupid, groupid);
        ed.commit();
    }

    public static Map<String, String> get_Exit_group(Context context) {
        SharedPreferences sp = context.getSharedPreferences(EXITGROUP_ID,
                Context.MODE_PRIVATE);
        // getAll returns every entry in the exit-group file. The unchecked cast matches what is
        // stored, because setExit_group only writes strings and each value equals its key.
        Map<String, String> exit_group = (Map<String, String>) sp.getAll();
        return exit_group;
    }

    /**
     * Removing an id that is not stored leaves the file as it was; other ids are untouched.
     */
    public static void remove_Exit_group(Context context, String group_id) {
        SharedPreferences sp = context.getSharedPreferences(EXITGROUP_ID,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.remove(group_id);
        ed.commit();
    }

    /**
     * The key is the prefix plus the uid, so uid "42" reads "uploadaddressbook42"; a null uid
     * becomes "uploadaddressbooknull" through Java string concatenation, and an empty uid reads
     * the bare prefix.
     */
    public static boolean TipUploadAddressBookIsOn(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean(UPLOAD_ADDRESS_BOOK + uid, false);
    }

    /**
     * Writes the per-user flag that TipUploadAddressBookIsOn reads; each uid has its own key, so
     * setting one user leaves the others unchanged.
     */
    public static void setTipUploadAddressBookState(Context context,
                                                    String uid, boolean ison) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(UPLOAD_ADDRESS_BOOK + uid, ison);
        ed.commit();
    }

    public static String getWeekloadAddressBook(Context context, String uid) {
        // Passes 0, the value of Context.MODE_PRIVATE, so it opens the same FILENAME file as the
        // other methods and returns an empty string when no week is stored for this uid.
        SharedPreferences sp = context.getSharedPreferences(FILENAME, 0);
        return sp.getString(UPLOAD_ADDRESS_BOOK_WEEK + uid, "");
    }

    /**
     * Stores the week string exactly as given under the prefix plus uid, so a later call for the
     * same uid overwrites the earlier value.
     */
    public static void setWeekUploadAddressBook(Context context, String uid,
                                                String week) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(UPLOAD_ADDRESS_BOOK_WEEK + uid, week);
        ed.commit();
    }


    /**
     * Defaults to false until setSearchGroupList commits true.
     */
    public static boolean SearchGroupListIsOn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean(SEARCH_GROUP_LIST, false);
    }

    public static void setSearchGroupList(Context context, boolean ison) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putBoolean(SEARCH_GROUP_LIST, ison);
        ed.commit();
    }

    /**
     * uri.toString() throws NullPointerException for a null uri before the editor is created, so
     * nothing is written in that case; the chained commit stores the string in FILENAME.
     */
    public static void setTakeCaptureUri(Context context, Uri uri) {
        getPref(context).edit().putString("capture_uri", uri.toString())
                .commit();
    }

    /**
     * Returns the stored string form, not a Uri, and an empty string when none was saved or after
     * clearAll.
     */
    public static String getTakeCaptureUri(Context context) {
        return getPref(context).getString("capture_uri", "");
    }

    /**
     * Used by the capture URI methods and by clearAll; the other FILENAME methods call
     * getSharedPreferences directly on the same file.
     */
    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Clears only FILENAME; the SYN_WEIBOS, EXITGROUP_ID and push files keep all their entries.
     */
    public static void clearAll(Context context) {
        Editor ed = getPref(context).edit();
        ed.clear();
        ed.commit();
    }

    /**
     * 保存手机的ID
     *
     * @param deviceId
     */
    public static void saveDeviceId(Context context, String deviceId) {
        // Written to the push file from getSharedPrefs, not FILENAME, so clearAll does not remove
        // the device id.
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putString("DEVICE_ID", deviceId);
        editor.commit();
    }

    /**
     * @param context
     * @param xmppAuthNameValue         推送的登录名的值
     * @param xmppAuthPwdValue          推送的登录密码值
     * @param xmppAuthUserIdValue       推送的用户id的值
     */
    public static void savePushAuthName(Context context, String xmppAuthNameValue, String xmppAuthPwdValue, String xmppAuthUserIdValue) {
        // All three values go through one Editor and one commit, so they are written together in a
        // single write instead of three.
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putString("XMPP_USERNAME", xmppAuthNameValue);
        editor.putString("XMPP_PASSWORD", xmppAuthPwdValue);
        editor.putString("XMPP_USERID", xmppAuthUserIdValue);
        editor.commit();
    }

    /**
     * 保存推送是否启动了
     *
     * @param context
     * @param isStarted 是否启动
     */
    public static void savePushStartState(Context context, boolean isStarted) {
        // Stored in the push file, so the flag survives clearAll.
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putBoolean("IS_PUSH_STARTED", isStarted);
        editor.commit();
    }

    /**
     * 判断xmpp是否已启动
     *
     * @param context
     * @return
     */
    public static boolean isPushStarted(Context context) {
        // Defaults to false when savePushStartState has never run.
        return getSharedPrefs(context).getBoolean("IS_PUSH_STARTED", false);
    }

    /**
     * 保存推送信息的总和
     *
     * @param type 1:讨论组消息，其他：通知消息
     * @param num  累加类型的数量
     */
    public static void savePushDiscussMsg(Context context, String type, int num) {
        // Each call adds to a running total instead of replacing it: read the current count, add
        // num, commit the sum.
        SharedPreferences sp = getSharedPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        int dis;
        // The branch depends on Tools.stringEquals matching type against 1: a match adds to the
        // discussion counter, and any other type adds to the general message counter.
        if (Tools.stringEquals(type, 1)) {
            dis = sp.getInt("xmpp_discuss", 0);
            // Example: with xmpp_discuss at 3 and num 2, the stored value becomes 5. A negative
            // num lowers the total, and a sum past Integer.MAX_VALUE wraps to a negative int.
            editor.putInt("xmpp_discuss", num + dis);
        } else {
            dis = sp.getInt("xmpp_msg", 0);
            // Same accumulation for every other type: with xmpp_msg at 0 and num 4, it becomes 4.
            editor.putInt("xmpp_msg", num + dis);
        }
        editor.commit();
    }

    /**
     * 清除推送信息
     *
     * @param context
     */
    public static void clearPushDiscussMsg(Context context) {
        SharedPreferences sp = getSharedPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        // Writes zeros instead of removing the keys; getPushDiscussMsg reads 0 either way, so for
        // that reader both give the same result.
        editor.putInt("xmpp_discuss", 0);
        editor.putInt("xmpp_msg", 0);
        editor.commit();
    }

    /**
     * 获取推送消息
     *
     * @param context
     * @return
     */
    public static HashMap<String, Integer> getPushDiscussMsg(Context context) {
        SharedPreferences sp = getSharedPrefs(context);
        // The map always holds both keys, with 0 for any counter never saved, so callers can read
        // either entry without a null check.
        HashMap<String, Integer> num = new HashMap<>();
        num.put("xmpp_discuss", sp.getInt("xmpp_discuss", 0));//消息讨论组
        num.put("xmpp_msg", sp.getInt("xmpp_msg", 0));//通知消息
        return num;
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        // A separate file from FILENAME, so clearAll leaves the push login data, device id, start
        // flag and counters in place.
        return context.getSharedPreferences("lianluoquan_push", Context.MODE_PRIVATE);
    }

}
