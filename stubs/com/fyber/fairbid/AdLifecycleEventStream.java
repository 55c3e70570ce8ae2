/* Stand-in for the FairBid SDK: the bus of ad fetch and display events. */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class AdLifecycleEventStream {
    public final Bus eventBus = new Bus();

    public interface Listener {
        void onEvent(Event event);
    }

    public static class Bus {
        private final Map<Listener, Executor> listeners = new ConcurrentHashMap<>();

        public void addListener(Listener listener, Executor executor) {
            listeners.put(listener, executor);
        }

        public void sendEvent(Event event) {
            for (Map.Entry<Listener, Executor> e : listeners.entrySet()) {
                e.getValue().execute(() -> e.getKey().onEvent(event));
            }
        }
    }

    public static class Event {
        public final Constants.AdType adType;
        public final int placementId;

        Event(Constants.AdType adType, int placementId) {
            this.adType = adType;
            this.placementId = placementId;
        }
    }

    /** A fetch; with no future it tells that the placement is already loaded. */
    public static class FetchEvent extends Event {
        public final SettableFuture<WaterfallAuditResult> future;

        public FetchEvent(Constants.AdType adType, int placementId, SettableFuture<WaterfallAuditResult> future) {
            super(adType, placementId);
            this.future = future;
        }

        public FetchEvent(Constants.AdType adType, int placementId) {
            this(adType, placementId, null);
        }
    }

    public static class DisplayEvent extends Event {
        public final DisplayResult result;

        public DisplayEvent(Constants.AdType adType, int placementId, DisplayResult result) {
            super(adType, placementId);
            this.result = result;
        }
    }
}
