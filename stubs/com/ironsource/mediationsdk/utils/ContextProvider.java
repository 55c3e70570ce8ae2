/* Stand-in for the ironSource SDK (not the real SDK): only the members the adapter calls. */
package com.ironsource.mediationsdk.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class ContextProvider {
    private static final ContextProvider INSTANCE = new ContextProvider();
    private volatile WeakReference<Activity> activity = new WeakReference<>(null);

    public static ContextProvider getInstance() {
        return INSTANCE;
    }

    public void updateActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /** The activity the SDK shows its ads over. */
    public Activity getActivity() {
        return activity.get();
    }
}
