/* Stand-in for the MoPub SDK (not the real SDK): only the members the CAS adapter calls. */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
