/* Stand-in for the FairBid SDK: hands banner events to the banner view's listener, or else to the
 * app's BannerListener. A banner counts as loaded when it is rendered into its view. */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.banner.BannerAdView;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.internal.Constants;

import java.util.concurrent.ExecutorService;

public class BannerLifecycleEventConsumer extends LifecycleEventConsumer {
    public volatile BannerListener listener;

    public BannerLifecycleEventConsumer(AutoRequestController controller, ExecutorService awaiting) {
        super(Constants.AdType.BANNER);
    }

    private BannerListener of(String id) {
        BannerListener own = BannerAdView.listenerOf(Integer.parseInt(id));
        return own != null ? own : listener;
    }

    protected void onRequestStart(String id) { BannerListener l = of(id); if (l != null) l.onRequestStart(id); }
    protected void onAvailable(String id) { }
    protected void onUnavailable(String id, String message, boolean noFill) {
        BannerListener l = of(id);
        if (l != null) l.onError(id, new BannerError(noFill ? RequestFailure.UNAVAILABLE : RequestFailure.UNKNOWN, message));
    }
    protected void onShow(String id, ImpressionData data) {
        BannerListener l = of(id);
        if (l != null) {
            l.onLoad(id);
            l.onShow(id, data);
        }
    }
    protected void onShowFailure(String id, ImpressionData data, String message) {
        BannerListener l = of(id);
        if (l != null) l.onError(id, new BannerError(RequestFailure.UNKNOWN, message));
    }
    protected void onClick(String id) { BannerListener l = of(id); if (l != null) l.onClick(id); }
    protected void onHide(String id) { }
}
