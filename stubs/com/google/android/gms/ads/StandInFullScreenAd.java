/*
 * Stand-in for the AdMob SDK (a helper of the stand-in, no type of the SDK): what its three
 * full-screen ads share. A load answers on the main thread, a fill for a non-empty ad unit and
 * no fill otherwise; an ad shows once, in the shared placeholder, and reports through its
 * FullScreenContentCallback (which has no click event).
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;

import java.util.function.Consumer;

import standin.StandIn;

public abstract class StandInFullScreenAd {
    private FullScreenContentCallback callback;
    private boolean used;

    protected static LoadAdError noFill() {
        return new LoadAdError(3, "No fill");
    }

    /** Answers a load on the main thread: the new ad for a fill, no fill otherwise. */
    protected static <T> void answer(String adUnit, T ad, Consumer<T> loaded, Consumer<LoadAdError> failed) {
        boolean fills = StandIn.fills("AdMob", adUnit);
        StandIn.onMain(() -> {
            if (fills) loaded.accept(ad);
            else failed.accept(noFill());
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Opens the placeholder once; beforeClose runs on close, before the dismissal is reported. */
    protected Dialog open(Activity activity, String label, Runnable beforeClose) {
        FullScreenContentCallback shown = callback;
        if (used) {
            if (shown != null) shown.onAdFailedToShowFullScreenContent(new AdError(1, "The ad was already shown"));
            return null;
        }
        used = true;
        Dialog dialog = StandIn.showFullScreen(activity, label, new StandIn.Listener() {
            @Override
            public void onClick() {
            }

            @Override
            public void onClose() {
                if (beforeClose != null) beforeClose.run();
                FullScreenContentCallback closed = callback;
                if (closed != null) closed.onAdDismissedFullScreenContent();
            }
        });
        if (shown != null) {
            shown.onAdShowedFullScreenContent();
            shown.onAdImpression();
        }
        return dialog;
    }
}
