package tw.telvotix.qrcode.databinding;

import android.view.LayoutInflater;
import android.view.View;

import tw.telvotix.qrcode.R;

/**
 * View binding for activity_wifi.xml, written by hand with only the views wifiActivity uses.
 */
public final class ActivityWifiBinding {
    private final View rootView;

    private ActivityWifiBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityWifiBinding inflate(LayoutInflater inflater) {
        return new ActivityWifiBinding(inflater.inflate(R.layout.activity_wifi, null, false));
    }
}
