// Stand-in for Google Mobile Ads (AdMob) InitializationStatus: carries no adapter details here.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
