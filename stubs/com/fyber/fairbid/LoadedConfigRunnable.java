/* Stand-in for the FairBid SDK: runs a request that waited for the config. */
package com.fyber.fairbid;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class LoadedConfigRunnable implements Runnable {
    private final Function0<Unit> task;

    public LoadedConfigRunnable(Function0<Unit> task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.invoke();
    }
}
