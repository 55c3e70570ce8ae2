/* Stand-in for the FairBid SDK: the auto-request restarter's place on the bus and the signals;
 * it only logs. */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Logger;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class AutoRequestRestarter implements AdLifecycleEventStream.Listener {
    public final ScheduledThreadPoolExecutor executorService;

    public AutoRequestRestarter(ScheduledThreadPoolExecutor executorService) {
        this.executorService = executorService;
    }

    @Override
    public void onEvent(AdLifecycleEventStream.Event event) {
        Logger.debug("AutoRequestRestarter - " + event.adType + " " + event.placementId);
    }
}
