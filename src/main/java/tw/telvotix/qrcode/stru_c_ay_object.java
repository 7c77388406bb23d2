/*
 * Groups five parallel arrays of one shared length so that index i lines up across them; strings
 * start null, counts start at 0, and is_ok starts false.
 */
package tw.telvotix.qrcode;

// 這是結構: 陣列
public class stru_c_ay_object {
    boolean is_ok = false;
    String[] id_ay;
    String[] content_ay;
    String[] sys_date_ay;
    String[] ptype_ay;
    int[] count_ay;

    public stru_c_ay_object(int arr_size) {
        id_ay = new String[arr_size];
        content_ay = new String[arr_size];
        sys_date_ay = new String[arr_size];
        ptype_ay = new String[arr_size];
        count_ay = new int[arr_size];
    }
}
