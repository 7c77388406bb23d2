/*
 * Carries a batch of history records as parallel arrays of equal length; index i in each array
 * describes record i for static_db.save_list.
 */
package tw.telvotix.qrcode;

public class c_ay_object {
    boolean is_ok=false;
    public String[] content_ay;
    public String[] sys_date_ay;
    public String[] ptype_ay;
    String[] id_ay;
    int[] count_ay;
    public c_ay_object(int size){
        id_ay=new String[size];
        content_ay=new String[size];
        sys_date_ay=new String[size];
        ptype_ay=new String[size];
        count_ay=new int[size];
    }
}
