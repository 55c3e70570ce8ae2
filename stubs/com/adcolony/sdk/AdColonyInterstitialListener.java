/* Stand-in for the AdColony SDK (only the members the CAS adapter calls). */
package com.adcolony.sdk;

/**
 * In the SDK only onRequestFilled is abstract; here every callback is.
 */
public abstract class AdColonyInterstitialListener {
    public abstract void onRequestFilled(AdColonyInterstitial interstitial);

    public abstract void onRequestNotFilled(AdColonyZone zone);

    public abstract void onOpened(AdColonyInterstitial interstitial);

    public abstract void onExpiring(AdColonyInterstitial interstitial);

    public abstract void onLeftApplication(AdColonyInterstitial interstitial);

    public abstract void onClicked(AdColonyInterstitial interstitial);

    public abstract void onClosed(AdColonyInterstitial interstitial);
}
