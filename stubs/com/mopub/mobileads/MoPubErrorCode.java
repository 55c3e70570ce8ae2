/* Stand-in for the MoPub SDK (not the real SDK): the error codes the stand-in reports. */
package com.mopub.mobileads;

public enum MoPubErrorCode { NO_FILL, AD_NOT_AVAILABLE }
