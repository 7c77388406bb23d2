/*
 * Shows the saved scan history as a list, newest first, and lets the user reopen or delete
 * entries. onViewCreated wires the top button and then calls set_listview, which reads every row
 * of the history table into history_item objects and binds them through history_list. A tap sends
 * the entry's content to MainActivity2. A long press asks for confirmation, deletes the row
 * through static_db, and rebuilds the list by calling set_listview again.
 */
package tw.telvotix.qrcode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import tw.telvotix.qrcode.kotlin.MainActivity2;

public class SecondFragment extends Fragment {

    final String TAG=this.getClass().getSimpleName();
    Context this_context;
    static_var my_var;
    static_db my_db;
    ListView my_list;
    SQLiteDatabase db;
    db_helper dbHelper;
    history_item m_item;
    history_item temp_item;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_second, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records this fragment in the shared static_var field so that other code can tell which
        // fragment is current.
        static_var.o_fragment_name="SecondFragment";
        this_context=getActivity();
        // static_db is used here only for deletion; set_listview reads through its own db_helper.
        my_db=new static_db(this_context);
        Log.d(TAG, "Log.d onViewCreated");
        View mybutton= view.findViewById(R.id.button_second);
        // Below API level 30 (Build.VERSION_CODES.R) the button is pushed down by 1.5 times the
        // theme's action bar height. For example, a 168 px bar gives a 252 px top margin. If the
        // attribute does not resolve, the margin stays 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            TypedValue tv = new TypedValue();
            int actionBarHeight = 0;
            if (requireActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mybutton.getLayoutParams();
            params.topMargin = (int) (actionBarHeight * 1.5);
            mybutton.setLayoutParams(params);
        }
        // Opens MainActivity2 with no extras.
        mybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(this_context, MainActivity2 .class);
                startActivity(intent);
            }
        });

        my_list=view.findViewById(R.id.list);
        set_listview();
    }

    /**
     * Builds a new adapter from the database on every call, so it also serves as the refresh after
     * a delete.
     */
    void set_listview(){
        List<history_item> history_list = new ArrayList<history_item>();
        // One bitmap is decoded once per call and shared by every row.
        Bitmap mybitmap = BitmapFactory.decodeResource(getResources(), R.drawable.item);
        dbHelper = new db_helper(this_context);
        db = dbHelper.getReadableDatabase();
        Cursor c = null;
        // Rows are sorted by sys_date as text, descending, with the larger _id first among equal
        // dates; an empty table gives an empty list.
        String sql_command="select * from history order by sys_date desc,_id desc";
        try{
            c = db.rawQuery(sql_command, null);
            c.moveToFirst();
            // The loop runs getCount times and moves the cursor after each row. A failure part way
            // through keeps the rows already added and is only printed.
            for(int i=0;i<c.getCount();i++) {
                m_item=new history_item();
                m_item.image = mybitmap;

                m_item.content=c.getString(c.getColumnIndexOrThrow("content"));
                m_item.ptype=c.getString(c.getColumnIndexOrThrow("ptype"));
                m_item.id=c.getString(c.getColumnIndexOrThrow("_id"));
                history_list.add(m_item);
                c.moveToNext();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (c != null && c.isClosed() == false){
                c.close();
            }
            // The database is closed even when reading fails, and whatever list was built is still
            // shown.
            db.close();
        }

        final history_list my_history_list =
                new history_list(this_context,0, history_list);
        my_list.setAdapter(my_history_list);
        my_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes history_list directly, so on the banner rows that history_list
                // draws (positions 2, 12, ...) a tap acts on the record at that index, e.g. the
                // third record for position 2.
                history_item item=history_list.get(position);
                // MainActivity2 gets the stored content under msg with pType generateQR.
                Intent intent = new Intent();
                intent.setClass(this_context, MainActivity2 .class);
                Bundle bundle = new Bundle();
                bundle.putString("pType", "generateQR");
                bundle.putString("msg", item.content);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        my_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                history_item item=history_list.get(position);
                temp_item=item;
                // The row id is captured as final, so the dialog's Yes button deletes the row that
                // was long-pressed.
                final String flag_id=item.id;
                AlertDialog.Builder builder = new AlertDialog.Builder(this_context);
                builder.setTitle(SecondFragment.this.getString(R.string.is_delete));
                builder.setMessage(SecondFragment.this.getString(R.string.is_delete_1))
                        .setPositiveButton("是",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface d, int which) {
                                        // del_db returns false only when the delete throws, so an
                                        // id that no longer exists still counts as success; on
                                        // success the list is re-queried.
                                        if(my_db.del_db(flag_id)){
                                            set_listview();
                                            Toast.makeText(this_context, "資料已刪除!", Toast.LENGTH_SHORT).show();
                                        }else
                                            Toast.makeText(this_context, "刪除失敗", Toast.LENGTH_SHORT).show();
                                    }
                                })
                        .setNegativeButton("否",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface d, int which) {}});
                try{
                    builder.show();
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

}
