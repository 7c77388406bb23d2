// Stand-in for Google Mobile Ads (AdMob) OnInitializationCompleteListener: a single-method callback.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
