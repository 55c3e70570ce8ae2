/* Stand-in for the FairBid SDK: counts this session's shown ads per ad type, from the event bus. */
package com.fyber.fairbid.sdk.session;

import com.fyber.fairbid.AdLifecycleEventStream;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UserSessionTracker implements AdLifecycleEventStream.Listener {
    private final Session session;

    public UserSessionTracker(Utils.ClockHelper clock) {
        session = new Session(clock.getCurrentTimeMillis());
    }

    public Session getCurrentSession() {
        return session;
    }

    @Override
    public void onEvent(AdLifecycleEventStream.Event event) {
        if (!(event instanceof AdLifecycleEventStream.DisplayEvent)) return;
        AdDisplay display = ((AdLifecycleEventStream.DisplayEvent) event).result.adDisplay;
        if (display == null) return;
        display.shown.addListener((shown, e) -> {
            if (Boolean.TRUE.equals(shown)) session.impressions.computeIfAbsent(event.adType, t -> new AtomicInteger()).incrementAndGet();
        }, Runnable::run);
    }

    public static class Session {
        public final long startedAt;
        final Map<Constants.AdType, AtomicInteger> impressions = new ConcurrentHashMap<>();

        Session(long startedAt) {
            this.startedAt = startedAt;
        }

        public int impressionsFor(Constants.AdType type) {
            AtomicInteger count = impressions.get(type);
            return count == null ? 0 : count.get();
        }
    }
}
