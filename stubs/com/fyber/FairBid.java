/* Stand-in for the FairBid SDK: its entry point. start() ends in the project's MediationManager. */
package com.fyber;

import android.app.Activity;

import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationManager;

public class FairBid {
    public static final String SDK_VERSION = "3.15.1";
    public static final AdsConfig config = new AdsConfig();
    private static boolean started;

    public static FairBid configureForAppId(String appId) {
        config.appId = appId;
        return new FairBid();
    }

    public FairBid disableAutoRequesting() {
        config.autoRequesting = false;
        return this;
    }

    public FairBid enableLogs() {
        Logger.setDebugLogging(true);
        return this;
    }

    /** Starts once: later calls do nothing. */
    public void start(Activity activity) {
        synchronized (FairBid.class) {
            if (started) return;
            MediationManager.getInstance().attachActivity(activity);
            started = true;
        }
    }

    public static synchronized boolean hasStarted() {
        return started;
    }

    public static class AdsConfig {
        public volatile String appId;
        volatile boolean autoRequesting = true;

        public boolean isAutoRequestingEnabled() {
            return autoRequesting;
        }
    }

    public static class Settings {
        static volatile boolean muted;

        public static void setMuted(boolean mute) {
            muted = mute;
        }
    }
}
