/* Stand-in for the FairBid SDK: once the config is loaded, gives the manager its session tracker
 * (once) and puts it on the event bus. */
package com.fyber.fairbid;

import android.content.Context;

import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.sdk.session.UserSessionTracker;

public class ConfigLoadedListener implements Runnable {
    private final MediationManager manager;

    public ConfigLoadedListener(MediationManager manager, Context context) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (MediationManager.hasUserSessionTracker(manager)) return;
        UserSessionTracker tracker = new UserSessionTracker(manager.getClockHelper());
        manager.setUserSessionTracker(tracker);
        manager.getAdLifecycleEventStream().eventBus.addListener(tracker, manager.getExecutorService());
    }
}
