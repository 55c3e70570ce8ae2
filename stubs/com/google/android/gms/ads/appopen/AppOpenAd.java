/* Stand-in for the AdMob SDK: an app open ad, loaded once and shown once. */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.StandInFullScreenAd;

public final class AppOpenAd extends StandInFullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    private boolean immersiveMode;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnit, AdRequest request, int orientation,
                            AppOpenAdLoadCallback callback) {
        // The context, request and orientation are ignored here, and the answer depends on the ad
        // unit alone, whereas the AdMob SDK sends the request to its servers.
        answer(adUnit, new AppOpenAd(), callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }

    @SuppressWarnings("deprecation")
    public void show(Activity activity) {
        Dialog dialog = open(activity, "AdMob App Open", null);
        if (dialog != null && immersiveMode && dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /** The answer to an app open load. */
    public abstract static class AppOpenAdLoadCallback {
        public abstract void onAdLoaded(AppOpenAd ad);

        public abstract void onAdFailedToLoad(LoadAdError error);
    }
}
