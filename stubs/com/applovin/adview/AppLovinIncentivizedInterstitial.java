/* Stand-in for the AppLovin SDK: only what the CAS adapter calls. */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import standin.StandIn;

/** A rewarded ad: ready once preloaded until shown; closing the placeholder ends the video fully watched. */
public final class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private final AppLovinSdk sdk;
    private volatile AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null, sdk);
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinAdLoadListener keep = new AppLovinAdLoadListener() {
            public void adReceived(AppLovinAd received) {
                ad = received;
                listener.adReceived(received);
            }

            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        };
        if (zoneId == null) sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, keep);
        else sdk.getAdService().loadNextAdForZoneId(zoneId, keep);
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * The reward listener is taken but never called in this stub, unlike the AppLovin SDK, which
     * reports reward verification to it; closing the placeholder always reports 100 percent viewed
     * and fully watched, however little was seen.
     */
    public void show(Context context, AppLovinAdRewardListener reward, AppLovinAdVideoPlaybackListener video,
                     AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
        AppLovinAd shown = ad;
        if (shown == null || !(context instanceof Activity))
            throw new IllegalStateException("No ad or no activity to show on");
        ad = null;
        StandIn.showFullScreen((Activity) context, "AppLovin", new StandIn.Listener() {
            public void onClick() {
                click.adClicked(shown);
            }

            public void onClose() {
                video.videoPlaybackEnded(shown, 100.0, true);
                display.adHidden(shown);
            }
        });
        display.adDisplayed(shown);
        video.videoPlaybackBegan(shown);
    }
}
