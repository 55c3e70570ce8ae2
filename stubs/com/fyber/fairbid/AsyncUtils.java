/* Stand-in for the FairBid SDK: future helpers and the URL ping (which reaches no network here). */
package com.fyber.fairbid;

import android.content.Context;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public final class AsyncUtils {
    public static void pingUrl(String url, Executor executor, Context context) {
        if (url == null || url.isEmpty()) return;
        Logger.debug("AsyncUtils - not pinged, this build reaches no network: " + url);
    }

    /** Completes target with source's outcome once source completes. */
    public static <V> void forward(ObservableFuture<V> source, SettableFuture<V> target, Executor executor) {
        source.addListener(() -> {
            try {
                target.set(source.get());
            } catch (ExecutionException e) {
                target.setException(e.getCause());
            } catch (InterruptedException e) {
                target.setException(e);
            }
        }, executor);
    }

    /** The future's value when it has one now, else the default. */
    public static <T> T valueOrDefault(Future<T> future, T defaultValue) {
        if (future == null || !future.isDone()) return defaultValue;
        try {
            T value = future.get();
            return value != null ? value : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
