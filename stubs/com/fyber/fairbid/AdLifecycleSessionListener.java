/* Stand-in for the FairBid SDK: the session's analytics listener on the event bus; it only logs. */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class AdLifecycleSessionListener implements AdLifecycleEventStream.Listener {
    public AdLifecycleSessionListener(ScheduledThreadPoolExecutor executor, AnalyticsReporter reporter, Utils.ClockHelper clock) {
    }

    @Override
    public void onEvent(AdLifecycleEventStream.Event event) {
        Logger.debug("AdLifecycleSessionListener - " + event.getClass().getSimpleName() + " " + event.adType + " " + event.placementId);
    }
}
