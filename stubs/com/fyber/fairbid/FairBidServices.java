/* Stand-in for the FairBid SDK: the service singleton (executor, context, clock, analytics). */
package com.fyber.fairbid;

import android.content.Context;

import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class FairBidServices {
    public static final FairBidServices INSTANCE = new FairBidServices();
    public static final FairBidServices instance = INSTANCE;

    /** One thread, so the config, the placements and the queued requests apply in order. */
    public final ScheduledThreadPoolExecutor executorService = new ScheduledThreadPoolExecutor(1, ThreadPools::daemon);
    public final ContextReference contextReference = new ContextReference();
    public final Utils.ClockHelper clockHelper = new Utils.ClockHelper();
    public final AnalyticsReporter analyticsReporter = new AnalyticsReporter(clockHelper);

    public Context getContext() {
        return contextReference.getApplicationContext();
    }
}
