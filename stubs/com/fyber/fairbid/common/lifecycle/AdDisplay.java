/* Stand-in for the FairBid SDK: the events of one shown ad. */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdDisplay {
    /** True once shown; false when it could not be shown. */
    public final SettableFuture<Boolean> shown = SettableFuture.create();
    public final SettableFuture<Boolean> rewarded = SettableFuture.create();
    public final SettableFuture<Boolean> closed = SettableFuture.create();
    public final List<Runnable> clickListeners = new CopyOnWriteArrayList<>();

    public void click() {
        for (Runnable listener : clickListeners) listener.run();
    }
}
