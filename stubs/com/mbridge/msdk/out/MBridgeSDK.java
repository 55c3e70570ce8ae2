/* Stand-in for the Mintegral SDK (not the real SDK): only the members the CAS adapter calls. */
package com.mbridge.msdk.out;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import standin.StandIn;

public final class MBridgeSDK {
    /** Read by the adapter through reflection. */
    public static final String SDK_VERSION = "MAL_15.5.31";

    private static Activity activity;
    private static Application watched;

    private MBridgeSDK() {
    }

    /** Starts the SDK for the app's ID and key; reports through the listener on the main thread. */
    public static void init(Context context, String appId, String appKey, SDKInitStatusListener listener) {
        StandIn.onMain(() -> {
            if (context instanceof Activity) activity = (Activity) context;
            Application app = (Application) context.getApplicationContext();
            if (watched != app) {
                watched = app;
                app.registerActivityLifecycleCallbacks(new Watch());
            }
            if (appId.isEmpty() || appKey.isEmpty()) {
                listener.onInitFail("Invalid app ID or key");
            } else {
                listener.onInitSuccess();
            }
        });
    }

    /** The activity in front, over which the stand-in's video handlers show (not an SDK member). */
    public static Activity currentActivity() {
        return activity;
    }

    private static final class Watch implements Application.ActivityLifecycleCallbacks {
        public void onActivityResumed(Activity a) {
            activity = a;
        }

        public void onActivityDestroyed(Activity a) {
            if (activity == a) activity = null;
        }

        public void onActivityCreated(Activity a, Bundle b) {
        }

        public void onActivityStarted(Activity a) {
        }

        public void onActivityPaused(Activity a) {
        }

        public void onActivityStopped(Activity a) {
        }

        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }
    }
}
