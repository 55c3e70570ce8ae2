/* Stand-in for the FairBid SDK: keeps the context reference's foreground activity current. */
package com.fyber.fairbid;

import android.app.Activity;

import com.fyber.fairbid.internal.ContextReference;

public class ActivityLifecycleCallbacks extends ContextReference.Callbacks {
    private final ContextReference reference;

    public ActivityLifecycleCallbacks(ContextReference reference) {
        this.reference = reference;
    }

    @Override
    public void onActivityResumed(Activity a) {
        reference.foregroundActivity = a;
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        if (reference.foregroundActivity == a) reference.foregroundActivity = null;
    }
}
