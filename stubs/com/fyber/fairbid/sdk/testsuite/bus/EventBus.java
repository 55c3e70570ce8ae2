/* Stand-in for the FairBid SDK: the test suite's main-thread bus; its messages go to the subscribers. */
package com.fyber.fairbid.sdk.testsuite.bus;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventBus {
    public static final List<Handler.Callback> subscribers = new CopyOnWriteArrayList<>();
    public static final Handler eventBusMainThread = new Handler(Looper.getMainLooper(), message -> {
        for (Handler.Callback subscriber : subscribers) subscriber.handleMessage(message);
        return true;
    });
}
