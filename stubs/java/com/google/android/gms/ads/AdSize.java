// Stand-in for Google Mobile Ads (AdMob) AdSize: a banner width and height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    /** Large banner, 320x100 dp. */
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    /** Height given to adaptive banners here: the standard banner height, in dp. */
    private static final int ADAPTIVE_HEIGHT = 50;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An adaptive banner of the given width in dp; the height is fixed at 50 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ADAPTIVE_HEIGHT);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
