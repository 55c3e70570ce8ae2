/* Stand-in for the Unity Ads SDK (not the real SDK): only the members the adapter calls. */
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
