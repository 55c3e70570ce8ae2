/* Stand-in for the FairBid SDK: holds the app context, the foreground activity and the signals. */
package com.fyber.fairbid.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.fyber.fairbid.PauseListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContextReference {
    public volatile Context appContext;
    public volatile Activity foregroundActivity;
    public final Signal<PauseListener> pauseSignal = new Signal<>();
    public final Signal<Object> lifecycleSignal = new Signal<>();
    public final List<Object> activityListeners = new CopyOnWriteArrayList<>();

    public Context getApplicationContext() {
        return appContext;
    }

    /** Activity callbacks with nothing to do by default. */
    public abstract static class Callbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity a, Bundle b) {}
        public void onActivityStarted(Activity a) {}
        public void onActivityResumed(Activity a) {}
        public void onActivityPaused(Activity a) {}
        public void onActivityStopped(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        public void onActivityDestroyed(Activity a) {}
    }

    /** Tracks whether the app is paused and holds the listeners of that signal. */
    public static class Signal<L> extends Callbacks {
        public final List<L> listeners = new CopyOnWriteArrayList<>();
        public volatile boolean paused;

        public void addListener(L listener) {
            listeners.add(listener);
        }

        @Override
        public void onActivityResumed(Activity a) {
            paused = false;
        }

        @Override
        public void onActivityPaused(Activity a) {
            paused = true;
        }
    }
}
