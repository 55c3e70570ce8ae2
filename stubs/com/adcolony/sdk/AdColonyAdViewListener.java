/* Stand-in for the AdColony SDK (only the members the CAS adapter calls). */
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    public abstract void onRequestFilled(AdColonyAdView ad);

    public abstract void onRequestNotFilled(AdColonyZone zone);

    public abstract void onOpened(AdColonyAdView ad);

    public abstract void onLeftApplication(AdColonyAdView ad);

    public abstract void onClicked(AdColonyAdView ad);

    public abstract void onClosed(AdColonyAdView ad);
}
