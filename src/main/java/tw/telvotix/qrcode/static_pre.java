/*
 * Wraps the app's private preferences file. The typed setters write a key and commit at once, and
 * the typed getters read with fixed defaults. set_user_count bumps a stored counter and copies it
 * and the is_rank flag into static_var's statics.
 */
package tw.telvotix.qrcode;

import android.content.Context;
import android.content.SharedPreferences;

public class static_pre {
    final String TAG = static_pre.class.getSimpleName();
    SharedPreferences pref;
    SharedPreferences.Editor pref_ed;

    public static_pre(Context o_context) {
        pref = o_context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // One Editor is kept for the object's life; every setter reuses it and commits
        // synchronously, returning true whatever commit reports.
        pref_ed = pref.edit();
    }

    /**
     * Reads, increments and writes back: a stored 4 becomes 5 both in the file and in
     * static_var.user_count, and a missing key counts as 0, so the first call stores 1.
     */
    public void set_user_count() {
        static_var.user_count = pref.getInt("user_count", 0);
        static_var.user_count++;
        pref_ed.putInt("user_count", static_var.user_count);
        pref_ed.commit();
        static_var.is_rank = pref.getBoolean("is_rank",false);
    }

    public boolean set_value(String key, String value) {
        pref_ed.putString(key, value);
        pref_ed.commit();
        return true;
    }

    public boolean set_value_int(String key, int value) {
        pref_ed.putInt(key, value);
        pref_ed.commit();
        return true;
    }

    public boolean set_value_long(String key, long value) {
        pref_ed.putLong(key, value);
        pref_ed.commit();
        return true;
    }

    public boolean set_value_boolean(String key, boolean value) {
        pref_ed.putBoolean(key, value);
        pref_ed.commit();
        return true;
    }

    /**
     * A missing key and a stored empty string both return "", just as the numeric getters return 0
     * and the boolean getter false.
     */
    public String get_value(String key) {
        return pref.getString(key, "");
    }

    public int get_value_int(String key) {
        return pref.getInt(key, 0);
    }

    public long get_value_long(String key) {
        return pref.getLong(key, 0);
    }

    public boolean get_value_boolean(String key) {
        return pref.getBoolean(key, false);
    }
}
