/* Stand-in for the FairBid SDK: per-placement auto-request switches over the global one, and the
 * retry managers of the placements that auto-request. */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class AutoRequestController {
    private final boolean enabled;
    public final ScheduledExecutorService scheduledExecutorService;
    public final Map<Integer, RetryManager> retryManagers = new ConcurrentHashMap<>();
    public final Map<Integer, Boolean> autoRequestStates = new ConcurrentHashMap<>();

    public AutoRequestController(boolean enabled, ScheduledThreadPoolExecutor executor) {
        this.enabled = enabled;
        this.scheduledExecutorService = executor;
    }

    public boolean shouldAutoRequest(Constants.AdType type, int placementId) {
        Boolean state = autoRequestStates.get(placementId);
        return state != null ? state : enabled;
    }

    public void cancelAutoRequest(int placementId) {
        RetryManager manager = retryManagers.remove(placementId);
        if (manager != null) manager.stop();
    }
}
