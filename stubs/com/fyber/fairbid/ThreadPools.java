/* Stand-in for the FairBid SDK: the shared pool on which consumers wait. */
package com.fyber.fairbid;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPools {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(ThreadPools::daemon);

    public static ExecutorService getInstance() {
        return POOL;
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "FairBid");
        t.setDaemon(true);
        return t;
    }
}
