/*
 * Saves and deletes history rows through a db_helper and database that it opens lazily and keeps
 * in fields between calls. save_list opens the connection, checks each record with is_doublet on
 * that same connection, and closes everything at the end. Repeated content is not inserted again:
 * its count goes up by one and its date is replaced.
 */
package tw.telvotix.qrcode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class static_db {

    final  String TAG=getClass().getSimpleName();
    Context o_context;
    db_helper dbHelper;
    SQLiteDatabase db;
    public static_db(Context context){
        o_context=context;
        dbHelper = null;
        db=null;
    }
    //儲存至歷史紀錄
    public int save_list(c_ay_object ay){
        db_open();
        ContentValues values= new ContentValues();
        int i=0;
        try{
            // The loop length comes from content_ay, so ptype_ay and sys_date_ay must be at least
            // as long. An exception stops the loop but keeps the rows already written, and the
            // method returns 0 in every case.
            for(i=0;i<ay.content_ay.length;i++){
                Log.v(TAG, "content="+ay.content_ay[i]);
                Log.v(TAG, "ptype="+ay.ptype_ay[i]);
                Log.v(TAG, "sys_date="+ay.sys_date_ay[i]);
                if(is_doublet(ay.content_ay[i])==false) {
                    // values is reused across records; each put replaces the previous record's
                    // value for the same key.
                    values.put("content", ay.content_ay[i]);
                    values.put("count", 0);
                    values.put("ptype", ay.ptype_ay[i]);
                    values.put("sys_date", ay.sys_date_ay[i]);
                    db.insert(static_var.history_db_name, null, values);
                }else{
                    String sql_Str="update "+static_var.history_db_name;
                    sql_Str+=" set count=count+1";
                    sql_Str+=",sys_date=?";
                    sql_Str+=" where content=?";
                    // Every row with that content is updated; for example, a count of 2 becomes 3
                    // and sys_date takes the new date.
                    db.execSQL(sql_Str,new String[] { ay.sys_date_ay[i], ay.content_ay[i]});
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        db_close();
        return 0;
    }

    //是否為重覆
    boolean is_doublet(String content){
        // Uses the connection already opened by save_list and does not close it, so the caller's
        // later insert or update still has a database.
        db_open();
        Cursor c = null;
        int count=0;
        String sql_command="";
        try{
            sql_command="select * from history where content=?";
            c = db.rawQuery(sql_command, new String[] { content });
            c.moveToFirst();
            if(c.getCount()>0){
                count=1;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (c != null && c.isClosed() == false)
                c.close();
        }
        if(count>0)
            return true;
        else
            return false;
    }
//刪除選取
    boolean del_db(String id){

        db_open();
        try {
            db.execSQL("delete from history where _id="+id);
        } catch (Exception e) {
            return false;
        } finally {
            // dbHelper is left in place and reused by the next db_open.
            db.close();
            // 讓下次 db_open 重新取得資料庫
            db=null;
        }
        return true;
    }

    //Open DB
    void db_open(){
        try{
            // Each step runs only when its field is null, so nested calls such as is_doublet
            // within save_list share one connection.
            if(dbHelper==null){
                dbHelper = new db_helper(o_context);
            }
            if(db==null){
                db = dbHelper.getReadableDatabase();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //Close DB
    void db_close(){
        try{
            if(db!=null){
                db.close();
                db=null;
            }
            if(dbHelper!=null){
                dbHelper.close();
                dbHelper=null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
