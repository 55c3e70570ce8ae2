/* Stand-in for the Unity Ads SDK (not the real SDK): only the members the adapter calls. */
package com.unity3d.services.banners;

public enum BannerErrorCode { NATIVE_ERROR, NO_FILL }
