/*
 * Parses a JSON version record into a c_info_object.
 */
package tw.telvotix.qrcode;

import org.json.JSONException;
import org.json.JSONObject;

//Json 解析
public class static_json {

    final String TAG="static_json";




    public static_json(){

    }
    //解析版本資料碼
    c_info_object get_info(String jsonString){
        // is_ok is set only after both ver and versionCode parse. If versionCode is missing, ver
        // is filled but is_ok stays false.
        c_info_object this_info =new c_info_object();
        JSONObject jobj;
        try {
            jobj = new JSONObject(jsonString);
            this_info.ver = jobj.getString("ver");
            this_info.versionCode = jobj.getInt("versionCode");
            this_info.is_ok=true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this_info;
    }

}
