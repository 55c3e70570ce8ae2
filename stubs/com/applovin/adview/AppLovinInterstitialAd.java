/* Stand-in for the AppLovin SDK: only what the CAS adapter calls. */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinSdk;

import standin.StandIn;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdClickListener click;
            private AppLovinAdDisplayListener display;

            public void setAdClickListener(AppLovinAdClickListener listener) {
                click = listener;
            }

            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                display = listener;
            }

            public void showAndRender(AppLovinAd ad) {
                if (ad == null || !(context instanceof Activity))
                    throw new IllegalStateException("No ad or no activity to show on");
                StandIn.showFullScreen((Activity) context, "AppLovin", new StandIn.Listener() {
                    public void onClick() {
                        if (click != null) click.adClicked(ad);
                    }

                    public void onClose() {
                        if (display != null) display.adHidden(ad);
                    }
                });
                if (display != null) display.adDisplayed(ad);
            }
        };
    }
}
