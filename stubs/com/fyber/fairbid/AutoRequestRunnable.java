/* Stand-in for the FairBid SDK: runs the auto-request task on the executor unless the app is paused. */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.ContextReference;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class AutoRequestRunnable implements Runnable {
    private final Function0<Unit> task;
    private final ContextReference.Signal<PauseListener> pauseSignal;
    private final ScheduledThreadPoolExecutor executor;

    public AutoRequestRunnable(Function0<Unit> task, ContextReference.Signal<PauseListener> pauseSignal, ScheduledThreadPoolExecutor executor) {
        this.task = task;
        this.pauseSignal = pauseSignal;
        this.executor = executor;
    }

    @Override
    public void run() {
        if (!pauseSignal.paused) executor.execute(task::invoke);
    }
}
