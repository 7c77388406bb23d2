/*
 * Holds the root of the inflated activity_main2 layout and looks up nine views from it once, in
 * the constructor, so callers read them as final fields instead of calling findViewById again.
 * inflate is the only way to build one; it inflates with no parent and attachToRoot false, so the
 * caller must pass getRoot() to setContentView or attach it some other way.
 */
package tw.telvotix.qrcode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import com.google.android.gms.ads.AdView;

import tw.telvotix.qrcode.R;

/**
 * View binding for activity_main2.xml, written by hand with only the views MainActivity2 uses.
 */
public final class ActivityMain2Binding {
    private final View rootView;
    public final AdView adView;
    public final PreviewView cameraView;
    public final TextView txtCode;
    public final EditText edtCode;
    public final TextView txtMsg;
    public final Button btnSms;
    public final ImageView imgCode;
    public final Button btnX;
    public final Button TButton;

    private ActivityMain2Binding(View rootView) {
        this.rootView = rootView;
        // Each lookup returns null when the layout has no view with that id, and the field then
        // stays null for the binding's whole life.
        adView = rootView.findViewById(R.id.ad_view);
        cameraView = rootView.findViewById(R.id.camera_view);
        txtCode = rootView.findViewById(R.id.txt_code);
        edtCode = rootView.findViewById(R.id.edt_code);
        txtMsg = rootView.findViewById(R.id.txt_msg);
        btnSms = rootView.findViewById(R.id.btn_sms);
        imgCode = rootView.findViewById(R.id.img_code);
        btnX = rootView.findViewById(R.id.btn_x);
        TButton = rootView.findViewById(R.id.TButton);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityMain2Binding inflate(LayoutInflater inflater) {
        return new ActivityMain2Binding(inflater.inflate(R.layout.activity_main2, null, false));
    }
}
