/* Stand-in for the FairBid SDK: analytics. Events are kept (the latest 100) and logged, never sent
 * anywhere. */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsReporter {
    public final Utils.ClockHelper clockHelper;
    public final EventFactory eventFactory = new EventFactory();
    public final EventSender eventSender = new EventSender();

    public AnalyticsReporter(Utils.ClockHelper clockHelper) {
        this.clockHelper = clockHelper;
    }

    public ImpressionRecord requestInfo(MediationRequest request) {
        return new ImpressionRecord(null, null, ImpressionRecord.AdFormat.from(request.getAdType()), request.getPlacementId());
    }

    public Object auctionInfo(Object auctionData) {
        return auctionData;
    }

    public double ecpmOf(WaterfallAuditResult.Fill fill) {
        return fill == null ? 0 : fill.pricingValue;
    }

    public ImpressionRecord networkInfo(NetworkModel model) {
        return new ImpressionRecord(model.getName(), model.getPlacementId(), null, 0);
    }

    public void trackShowFailure(Constants.AdType adType, int placementId, Object reason) {
        Logger.debug("AnalyticsReporter - show failure " + adType + " " + placementId + " " + reason);
    }

    public static class Event {
        public final AnalyticsEventType type;
        public Object requestInfo;
        public Object auctionInfo;
        public Object networkInfo;
        public final Map<String, Object> details = new LinkedHashMap<>();

        Event(AnalyticsEventType type) {
            this.type = type;
        }
    }

    public static class EventFactory {
        public Event createEvent(AnalyticsEventType type) {
            return new Event(type);
        }
    }

    public static class EventSender {
        public final FallbackProvider fallbackProvider = new FallbackProvider();
        private final List<Event> kept = new ArrayList<>();

        public synchronized void send(Event event) {
            if (kept.size() == 100) kept.remove(0);
            kept.add(event);
            Logger.debug("AnalyticsReporter - event kept, not sent: " + event.type + " " + event.details);
        }

        public synchronized List<Event> getKept() {
            return new ArrayList<>(kept);
        }
    }

    public static class FallbackProvider {
        public volatile EventsConfiguration configuration;

        public void setConfiguration(EventsConfiguration configuration) throws ConfigValues.InvalidConfigException {
            this.configuration = configuration;
        }
    }
}
