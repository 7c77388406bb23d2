/*
 * Hosts the fragments, the launch-time routing and the options menu. On launch, a pType extra
 * either jumps to the history screen or starts the thread helper's get_info with this activity.
 * The menu opens history, an external page or an about dialog. A static_var instance supplies the
 * about text, and its static version codes decide whether update prompts appear. The static
 * static_var.o_fragment_name, written by the fragments, prevents navigating to the history screen
 * when it is already shown. Helper methods request an in-app store review and reveal the
 * fragment's update button.
 */
package tw.telvotix.qrcode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Holds "MainActivity", the simple class name, for log tags.
     */
    final String TAG = getClass().getSimpleName();
    Context this_context;
    static_var my_var;
    public final int CUSTOMIZED_REQUEST_CODE = 0x0000ffff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "Log.d " + "onCreate");

        this_context = this;

        my_var = new static_var();
        // Initialised before anything else, since the about dialog later reads get_about_str from
        // this instance.
        my_var.set_init(this_context);

        //取得Message
        String pType = null;
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            if(bundle.containsKey("pType")){
                pType = bundle.getString("pType");

            }else{
                pType = null;
            }
        }

        // Missing extras or a missing pType key leave pType null, and nothing further happens.
        if(pType!=null){//避免閃退
            if(pType.equals("history")){
                // The action starts from FirstFragment; Navigation throws when an action is not
                // valid from the current destination, so the call is skipped while SecondFragment
                // is shown.
                if(!static_var.o_fragment_name.equals("SecondFragment")){//避免閃退/遞迴
                    NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
                    navController.navigate(R.id.action_FirstFragment_to_SecondFragment);
                }

            }else{
                // Any other pType value, including FirstFragment's "generateQR", also starts
                // get_info on the thread helper.
                thread ver_Thread =new thread(this_context);
                ver_Thread.get_info(this);
            }
        }
    }

    /**
     * googleplay評價檢查
     */
    ReviewInfo mReviewInfo=null;
    ReviewManager manager =null;
    /**
     * Runs in two steps. requestReviewFlow delivers a ReviewInfo asynchronously, and only on
     * success does googlePlayReview2 launch it, because that method relies on both manager and
     * mReviewInfo being set here.
     */
    void googlePlayReview(){
        manager = ReviewManagerFactory.create(this_context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                Toast.makeText(MainActivity.this,"開始評論!",Toast.LENGTH_SHORT).show();
                mReviewInfo = task.getResult();
                googlePlayReview2();
            } else {
                // There was some problem, continue regardless of the result.
                Log.v(TAG,"mReviewInfo error");
            }
        });

    }
    void googlePlayReview2(){
        // Any exception while launching the flow is only logged.
        try{
            Task<Void> flow =
                    manager.launchReviewFlow(MainActivity.this, mReviewInfo);
            flow.addOnCompleteListener(task -> {
                Toast.makeText(MainActivity.this,"感謝您的評論!",Toast.LENGTH_SHORT).show();
                // The flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
                // is_rank
                static_pre pre_db=new static_pre(this_context);
                // Saved whenever the flow finishes, whatever the user did in it.
                pre_db.set_value_boolean("is_rank",true);
            });
        }catch(Exception e){e.printStackTrace();Log.v(TAG,e.toString());}


    }
    /**
     * 比對是否有新版本
     */
    void check_update(){
        Log.v(TAG,"check_update() "+"static_var.ThisVersionCode="+static_var.ThisVersionCode+" static_var.versionCode="+static_var.versionCode);
        // For example, an installed code of 5 and a known code of 7 show the button; an equal or
        // lower known code leaves the button as it is.
        if(static_var.ThisVersionCode<static_var.versionCode) {
            // Looked up through the activity because the button belongs to FirstFragment's layout.
            Button btn_ver_new=findViewById(R.id.btn_ver_new);
            btn_ver_new.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_history) {
            // Same guard as in onCreate, so the action is never fired while SecondFragment is
            // shown.
            if(!static_var.o_fragment_name.equals("SecondFragment")){
                NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
                navController.navigate(R.id.action_FirstFragment_to_SecondFragment);
            }
            return true;
        }
        if (id == R.id.action_other) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://apps.example/other.php?ref=qrcode"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PackageManager pm = getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // After the loop the intent is pinned to that package if it was among the handlers;
            // otherwise the system picks the app.
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    ActivityInfo aInfo = list.get(i).activityInfo;
                    // prefer Chrome when it is installed
                    if(aInfo.packageName.equals("com.android.chrome")) {
                        intent.setPackage("com.android.chrome");
                    }
                }

            }
            // This branch does not return early, so it falls through to the super call at the end.
            startActivity(intent);
        }

        if (id == R.id.action_about) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(my_var.get_about_str());

            builder.setNegativeButton(this_context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {}
            });


            // The update button is added only when a newer version code is known, the same test
            // check_update uses.
            if (static_var.ThisVersionCode < static_var.versionCode) {
                builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String uri_str = getString(R.string.GP_uri);
                        Uri uri = Uri.parse(uri_str);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        // Shows a toast when no app can open the store URI.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(this_context,
                                    "error!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            builder.show();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always finishes the activity instead of popping the navigation stack, so
            // pressing it on the history screen also closes the activity.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
