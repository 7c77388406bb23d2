/*
 * Holds app-wide state in public statics that other classes read and write. set_init fills the
 * screen metrics and the installed version, and an info fetch stores the latest server version.
 * Counters are loaded from preferences. The instance methods build the about text from those
 * statics and format the current local time.
 */
package tw.telvotix.qrcode;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;
import android.util.DisplayMetrics;

public class static_var {
    final String TAG = static_var.class.getSimpleName();

    static final boolean is_debug = false;

    public static boolean is_exit = false; // 判斷是否要退出app
    public final int rank_int = 16;
    public static int user_count = 0; // 使用者數
    public static boolean is_rank = false; // 是否有在rank內
    public static boolean scan_act_flag = false;
    public static boolean scan_camera_permission = false;
    public static int ThisVersionCode; // 這版本的編號
    public static String ThisVersionName; // 這版本的版號
    public static int versionCode = 0; // 最新的版本號
    public static int m_width;
    public static int m_height;
    public static int m_icon_height;
    public static String ver;
    public static boolean auto_scan_flag = false;
    public static String o_fragment_name = "null";
    public static String history_db_name = "history";

    Context o_context;

    /**
     * Must run before m_width, m_icon_height or ThisVersionCode are read; a 1080-pixel-wide screen
     * gives an icon height of 108.
     */
    public void set_init(Context o_context) {
        this.o_context = o_context;
        DisplayMetrics metrics = o_context.getResources().getDisplayMetrics();
        m_width = metrics.widthPixels;
        m_height = metrics.heightPixels;
        m_icon_height = m_width / 10;

        try {
            // get app process's infos
            String pkgName = o_context.getPackageName();
            PackageInfo pinfo = o_context.getPackageManager().getPackageInfo(pkgName, 0);
            ThisVersionCode = pinfo.versionCode;
            ThisVersionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException nf) {
            // ThisVersionName keeps its earlier value here, and -1 makes any positive server
            // versionCode count as newer.
            ThisVersionCode = -1;
        }
    }

    // 關於
    public String get_about_str() {
        String ret = "QRCode掃瞄秘書";
        ret += "\n軟體版本:" + ThisVersionName;
        // The latest-version line appears only after a fetch has stored a non-empty ver.
        if (ver != null && !"".equals(ver)) ret += "\n最新版本:" + ver;
        ret += "\ncount:" + user_count;
        ret += "\nservice@qrscan.example";
        ret += "\n程式設計:JOHN DOE";
        return ret;
    }

    //  系統時間
    public String get_sys_date() {
        Time time = new Time();
        time.setToNow();
        String month_str = "", day_str = "", minute_str = "", second_str = "", hour_str = "";
        // Time.month counts from 0, so index 8 prints 09 and index 9 prints 10; every field is
        // zero-padded to two digits.
        if (time.month > 8) month_str += time.month + 1;
        else month_str = "0" + (time.month + 1);

        if (time.monthDay > 9) day_str += time.monthDay;
        else day_str = "0" + time.monthDay;

        if (time.hour > 9) hour_str += time.hour;
        else hour_str = "0" + time.hour;

        // The time part is built cumulatively: hour 9, minute 5 and second 7 give 09:05:07, which
        // is appended after the date and a space.
        if (time.minute > 9) minute_str += hour_str + ":" + time.minute;
        else minute_str = hour_str + ":0" + time.minute;

        if (time.second > 9) second_str += minute_str + ":" + time.second;
        else second_str = minute_str + ":0" + time.second;

        return time.year + "-" + month_str + "-" + day_str + " " + second_str;
    }
}
