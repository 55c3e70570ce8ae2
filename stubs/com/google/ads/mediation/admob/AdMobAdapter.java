/* Stand-in for the AdMob SDK: the class that keys AdMob's own request extras. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
