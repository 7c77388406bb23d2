/*
 * Opens the SQLite file named after static_var.history_db_name and creates the table when that
 * file is first made. The schema version stays 1 and onUpgrade does nothing. Queries elsewhere
 * that name a table history find these rows only if history_db_name is history.
 */
package tw.telvotix.qrcode;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class db_helper extends SQLiteOpenHelper {
    /**
     * static_db fills content, count, ptype and sys_date; _id breaks ties in the list order and is
     * the key for deletes.
     */
    public static String db_create_str =
            "create table " + static_var.history_db_name +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "content varchar(255),"+
                    "count  INTEGER(255)," +
                    "ptype  varchar(255),"+
                    "sys_date varchar(255),"+
                    "flag1 varchar(255)," +
                    "flag2 INTEGER,"+
                    "flag3 varchar(255)," +
                    "flag4 INTEGER,"+
                    "flag5 text,"+
                    "flag6 varchar(255))";
    static_var my_var;
    public db_helper(Context context) {
        super(context, static_var.history_db_name +".db", null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        my_var=new static_var();
        try {
            db.execSQL(db_helper.db_create_str);

        } catch (SQLException s) {
            s.printStackTrace();
        }
    }
    @Override
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
