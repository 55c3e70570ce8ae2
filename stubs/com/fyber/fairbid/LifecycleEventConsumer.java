/* Stand-in for the FairBid SDK: what the three lifecycle event consumers share. It turns the
 * events of one ad type into listener calls on the main thread. */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

import java.util.concurrent.Executor;

import standin.StandIn;

public abstract class LifecycleEventConsumer implements AdLifecycleEventStream.Listener {
    private static final Executor MAIN = StandIn::onMain;
    private final Constants.AdType adType;

    protected LifecycleEventConsumer(Constants.AdType adType) {
        this.adType = adType;
    }

    @Override
    public final void onEvent(AdLifecycleEventStream.Event event) {
        if (event.adType != adType) return;
        final String id = String.valueOf(event.placementId);
        if (event instanceof AdLifecycleEventStream.FetchEvent) {
            SettableFuture<WaterfallAuditResult> future = ((AdLifecycleEventStream.FetchEvent) event).future;
            if (future == null) {
                MAIN.execute(() -> onAvailable(id));
                return;
            }
            MAIN.execute(() -> onRequestStart(id));
            future.addListener((result, error) -> {
                if (result != null && result.isSuccess()) onAvailable(id);
                else onUnavailable(id, error == null ? "No fill" : error.toString(), error == null);
            }, MAIN);
        } else {
            DisplayResult result = ((AdLifecycleEventStream.DisplayEvent) event).result;
            ImpressionData data = result.impressionData;
            AdDisplay display = result.adDisplay;
            if (display == null) {
                MAIN.execute(() -> onShowFailure(id, data, result.error.message));
                return;
            }
            display.shown.addListener((shown, e) -> {
                if (Boolean.TRUE.equals(shown)) onShow(id, data);
                else onShowFailure(id, data, "Ad could not be shown");
            }, MAIN);
            display.clickListeners.add(() -> MAIN.execute(() -> onClick(id)));
            display.rewarded.addListener((done, e) -> onCompletion(id, Boolean.TRUE.equals(done)), MAIN);
            display.closed.addListener((closed, e) -> onHide(id), MAIN);
        }
    }

    protected abstract void onRequestStart(String id);

    protected abstract void onAvailable(String id);

    protected abstract void onUnavailable(String id, String message, boolean noFill);

    protected abstract void onShow(String id, ImpressionData data);

    protected abstract void onShowFailure(String id, ImpressionData data, String message);

    protected abstract void onClick(String id);

    protected void onCompletion(String id, boolean completed) {
    }

    protected abstract void onHide(String id);
}
