/* Stand-in for the AppLovin SDK: only what the CAS adapter calls. */
package com.applovin.sdk;

public interface AppLovinInterstitialAdDialog {
    void setAdClickListener(AppLovinAdClickListener listener);
    void setAdDisplayListener(AppLovinAdDisplayListener listener);
    void showAndRender(AppLovinAd ad);
}
