/*
 * Holds version data from static_json.get_info; is_ok marks a complete parse.
 */
package tw.telvotix.qrcode;

//版本資訊
class c_info_object {
    int versionCode;
    String ver;
    boolean is_ok=false;
    public c_info_object(){
    }
}
