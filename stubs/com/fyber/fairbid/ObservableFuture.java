/* Stand-in for the FairBid SDK: a future that takes listeners. */
package com.fyber.fairbid;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ObservableFuture<V> extends Future<V> {
    void addListener(Runnable listener, Executor executor);
}
