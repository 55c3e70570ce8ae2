/* Stand-in for the SuperAwesome SDK (only the members the CAS adapter calls). */
package tv.superawesome.sdk.publisher;

import android.content.Context;

public final class SAInterstitialAd {
    private static final FullScreenAds ads = new FullScreenAds("SuperAwesome", false);

    private SAInterstitialAd() {
    }

    public static void setListener(SAInterface listener) {
        ads.listener = listener;
    }

    /**
     * Only stored here and never read, unlike SuperAwesome's SDK, which then serves test ads.
     */
    public static void enableTestMode() {
        ads.testMode = true;
    }

    public static boolean hasAdAvailable(int placementId) {
        return ads.hasAdAvailable(placementId);
    }

    public static void load(int placementId, Context context) {
        ads.load(placementId);
    }

    public static void play(int placementId, Context context) {
        ads.play(placementId, context);
    }
}
