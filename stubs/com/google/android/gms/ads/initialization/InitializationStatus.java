/* Stand-in for the AdMob SDK: the status handed to an initialisation listener. */
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
