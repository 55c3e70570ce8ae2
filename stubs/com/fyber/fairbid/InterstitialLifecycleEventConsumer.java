/* Stand-in for the FairBid SDK: hands interstitial events to the app's InterstitialListener. */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.internal.Constants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class InterstitialLifecycleEventConsumer extends LifecycleEventConsumer {
    public volatile InterstitialListener listener;

    public InterstitialLifecycleEventConsumer(AutoRequestController controller, ScheduledThreadPoolExecutor executor, ExecutorService awaiting) {
        super(Constants.AdType.INTERSTITIAL);
    }

    protected void onRequestStart(String id) { InterstitialListener l = listener; if (l != null) l.onRequestStart(id); }
    protected void onAvailable(String id) { InterstitialListener l = listener; if (l != null) l.onAvailable(id); }
    protected void onUnavailable(String id, String message, boolean noFill) { InterstitialListener l = listener; if (l != null) l.onUnavailable(id); }
    protected void onShow(String id, ImpressionData data) { InterstitialListener l = listener; if (l != null) l.onShow(id, data); }
    protected void onShowFailure(String id, ImpressionData data, String message) { InterstitialListener l = listener; if (l != null) l.onShowFailure(id, data); }
    protected void onClick(String id) { InterstitialListener l = listener; if (l != null) l.onClick(id); }
    protected void onHide(String id) { InterstitialListener l = listener; if (l != null) l.onHide(id); }
}
