/* Stand-in for the FairBid SDK: an auto-request placement's retry state (task, backoff, stopped). */
package com.fyber.fairbid;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RetryManager {
    public final Runnable task;
    public final Backoff backoff;
    private volatile boolean stopped;

    public RetryManager(Runnable task, Backoff backoff, ScheduledExecutorService executor) {
        this.task = task;
        this.backoff = backoff;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void restart() {
        stopped = false;
    }

    public void stop() {
        stopped = true;
    }

    public static class Backoff {
        public final long[] delays;
        public final TimeUnit unit;

        public Backoff(long[] delays, TimeUnit unit) {
            this.delays = delays;
            this.unit = unit;
        }
    }
}
