/* Stand-in for the AdMob SDK: a banner size in dp. */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.Configuration;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A full-width banner: a sixth of the width in portrait, a twelfth in landscape, between 50 and 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        Configuration config = context.getResources().getConfiguration();
        boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        int height = landscape ? width / 12 : width / 6;
        // Unlike AdMob, there is no cap at 15% of screen height here.
        return new AdSize(width, Math.max(50, Math.min(90, height)));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
