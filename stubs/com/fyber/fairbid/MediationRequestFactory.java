/* Stand-in for the FairBid SDK: builds the config request's body from the app info, off the
 * main thread (the app info waits for advertising data). */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.ContextReference;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class MediationRequestFactory {
    private final ExecutorService awaiting;
    private final ContextReference contextReference;

    public MediationRequestFactory(ExecutorService awaiting, ScheduledThreadPoolExecutor executor, ContextReference contextReference) {
        this.awaiting = awaiting;
        this.contextReference = contextReference;
    }

    public SettableFuture<JSONObject> create() {
        SettableFuture<JSONObject> body = SettableFuture.create();
        awaiting.execute(() -> {
            try {
                body.set(new JSONObject(new AppInfoProvider(contextReference.getApplicationContext()).getAppInfo()));
            } catch (RuntimeException e) {
                body.setException(e);
            }
        });
        return body;
    }
}
