/* Stand-in for the FairBid SDK: asks for the mediation config. This build reaches no network: the
 * answer for an app id is the JSON the app ships as the asset fairbid/<app id>.json; a missing or
 * broken asset is a failed request. */
package com.fyber.fairbid.mediation.config;

import com.fyber.fairbid.MediationRequestFactory;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.ContextReference;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class MediateEndpointRequester {
    private final ContextReference contextReference;
    private final ScheduledThreadPoolExecutor executor;
    private final MediationRequestFactory requestFactory;
    /** The body of the latest request. */
    public volatile JSONObject lastRequest;

    public MediateEndpointRequester(ContextReference contextReference, ScheduledThreadPoolExecutor executor,
                                    MediationRequestFactory requestFactory) {
        this.contextReference = contextReference;
        this.executor = executor;
        this.requestFactory = requestFactory;
    }

    /** Answers on the executor. */
    public void request(Callback callback) {
        SettableFuture<JSONObject> body = requestFactory.create();
        body.addListener(() -> {
            JSONObject answer;
            try {
                lastRequest = body.get();
                String name = "fairbid/" + lastRequest.optString("app_id") + ".json";
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = contextReference.getApplicationContext().getAssets().open(name)) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                answer = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                callback.onFailure();
                return;
            }
            callback.onSuccess(answer);
        }, executor);
    }

    public interface Callback {
        void onSuccess(JSONObject response);

        void onFailure();
    }
}
