/*
 * Stand-in for the SuperAwesome SDK: the placements of one full-screen ad kind and their one
 * static listener, shared by SAInterstitialAd and SAVideoAd.
 */
package tv.superawesome.sdk.publisher;

import android.app.Activity;
import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandIn;

final class FullScreenAds {
    private final String label;
    private final boolean video;
    private final Set<Integer> loaded = ConcurrentHashMap.newKeySet();
    volatile SAInterface listener;
    volatile boolean testMode;

    FullScreenAds(String label, boolean video) {
        this.label = label;
        this.video = video;
    }

    boolean hasAdAvailable(int placementId) {
        return loaded.contains(placementId);
    }

    void load(int placementId) {
        StandIn.onMain(() -> {
            SAEvent event;
            if (placementId < 1) event = SAEvent.adFailedToLoad;
            else if (!StandIn.fills("SuperAwesome", String.valueOf(placementId))) event = SAEvent.adEmpty;
            else event = loaded.add(placementId) ? SAEvent.adLoaded : SAEvent.adAlreadyLoaded;
            send(placementId, event);
        });
    }

    void play(int placementId, Context context) {
        boolean ready = context instanceof Activity && loaded.remove(placementId);
        StandIn.onMain(() -> {
            if (!ready) {
                send(placementId, SAEvent.adFailedToShow);
                return;
            }
            StandIn.showFullScreen((Activity) context, label, new StandIn.Listener() {
                @Override
                public void onClick() {
                    send(placementId, SAEvent.adClicked);
                }

                @Override
                public void onClose() {
                    if (video) send(placementId, SAEvent.adEnded);
                    send(placementId, SAEvent.adClosed);
                }
            });
            send(placementId, SAEvent.adShown);
        });
    }

    private void send(int placementId, SAEvent event) {
        SAInterface l = listener;
        if (l != null) l.onEvent(placementId, event);
    }
}
