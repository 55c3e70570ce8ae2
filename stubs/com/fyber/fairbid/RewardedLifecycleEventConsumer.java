/* Stand-in for the FairBid SDK: hands rewarded events to the app's RewardedListener. */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.internal.Constants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class RewardedLifecycleEventConsumer extends LifecycleEventConsumer {
    public volatile RewardedListener listener;

    public RewardedLifecycleEventConsumer(AutoRequestController controller, ScheduledThreadPoolExecutor executor, ExecutorService awaiting) {
        super(Constants.AdType.REWARDED);
    }

    protected void onRequestStart(String id) { RewardedListener l = listener; if (l != null) l.onRequestStart(id); }
    protected void onAvailable(String id) { RewardedListener l = listener; if (l != null) l.onAvailable(id); }
    protected void onUnavailable(String id, String message, boolean noFill) { RewardedListener l = listener; if (l != null) l.onUnavailable(id); }
    protected void onShow(String id, ImpressionData data) { RewardedListener l = listener; if (l != null) l.onShow(id, data); }
    protected void onShowFailure(String id, ImpressionData data, String message) { RewardedListener l = listener; if (l != null) l.onShowFailure(id, data); }
    protected void onClick(String id) { RewardedListener l = listener; if (l != null) l.onClick(id); }
    protected void onCompletion(String id, boolean completed) { RewardedListener l = listener; if (l != null) l.onCompletion(id, completed); }
    protected void onHide(String id) { RewardedListener l = listener; if (l != null) l.onHide(id); }
}
