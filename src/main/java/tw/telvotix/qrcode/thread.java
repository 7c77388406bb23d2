/*
 * Runs one background job per call and delivers its result on the thread that built the object.
 * Each get_* method records the job kind in flag, stores its target and starts a new Thread on
 * this Runnable. run does the work and posts a Message to handler, whose handleMessage dispatches
 * on flag again rather than on msg.what. Because flag and the targets are shared fields, a second
 * call made before the first message is handled changes how the first is handled.
 */
package tw.telvotix.qrcode;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Objects;

import tw.telvotix.qrcode.kotlin.MainActivity2;

public class thread implements Runnable {
    final String TAG = getClass().getSimpleName();
    int flag;
    FirstFragment mFirstFragment;
    MainActivity mMainActivity;
    MainActivity2 mMainActivity2;

    Context this_context;

    final int QR_GENERATE = 10;
    final int INFO_GET = 20;
    final int INFO_GET2 = 30;

    public thread(Context o_context) {
        this_context = o_context;
    }

    public void get_qrcode(FirstFragment mFirstFragment, String str) {
        flag = QR_GENERATE;
        this.mFirstFragment = mFirstFragment;
        qrcode_str = str;
        new Thread(this).start();
    }

    public void get_info(MainActivity mMainActivity) {
        flag = INFO_GET;
        this.mMainActivity = mMainActivity;
        new Thread(this).start();
    }

    public void get_info2(MainActivity2 mMainActivity2) {
        flag = INFO_GET2;
        this.mMainActivity2 = mMainActivity2;
        new Thread(this).start();
    }

    /**
     * Written before the worker starts and read by the handler when the QR job finishes.
     */
    String qrcode_str = null;

    /**
     * Bound to the constructing thread's looper, so the constructor must run on a thread that has
     * a Looper, such as the main thread; on other threads myLooper is null and requireNonNull
     * throws.
     */
    private final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (flag) {
                case QR_GENERATE:
                    mFirstFragment.set_qrcode_img(qrcode_str);
                    mFirstFragment.myDialog.dismiss();
                    break;
                case INFO_GET:
                case INFO_GET2:
                    String json_str = bundle.getString("value");
                    static_json mstatic = new static_json();
                    c_info_object o_info = mstatic.get_info(json_str);
                    if (o_info.is_ok) {
                        static_var.versionCode = o_info.versionCode;
                        static_var.ver = o_info.ver;
                        // 如果當前版本比較舊 才去更新頁面
                        if (static_var.ThisVersionCode < o_info.versionCode) {
                            // Only INFO_GET2 reacts here; INFO_GET just stores the server version.
                            if (flag == INFO_GET2) mMainActivity2.check_update();
                        }
                    }
                    break;

            }
        }
    };

    @Override
    public void run() {
        Message msg = new Message();
        msg.what = 0;
        Bundle b = new Bundle();
        switch (flag) {
            case QR_GENERATE:
                try {
                    // The QR job does no work here; the pause only delays the handler's image
                    // update and the dialog dismissal.
                    Thread.sleep(100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case INFO_GET:
            case INFO_GET2:
                String rsrc = this_context.getString(R.string.r_url);
                // The response text goes to the handler under the value key, and parsing happens
                // on the looper thread.
                String get_url = rsrc + "?p=info_get";
                file_set mfile = new file_set();
                String json_str = mfile.getHTMLSource(get_url);
                msg.what = flag;
                b.putString("value", json_str);
                msg.setData(b);
                break;
        }
        handler.sendMessage(msg);
    }
}
